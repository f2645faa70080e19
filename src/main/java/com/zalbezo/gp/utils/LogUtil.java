/*
 * Wraps android.util.Log so that each of the five level methods logs under the fixed LogVersion
 * tag, but only while the private isDebug flag is true. That flag starts true and nothing in this
 * class changes it.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {
    public static final String LogVersion = "EYOULOG_V3.4.0";
    private static boolean isDebug = true;

    public static void i(String msg) {
        if (isDebug)
            Log.i(LogVersion, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(LogVersion, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(LogVersion, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(LogVersion, msg);
    }

    public static void w(String msg) {
        if (isDebug)
            Log.w(LogVersion, msg);
    }
}
