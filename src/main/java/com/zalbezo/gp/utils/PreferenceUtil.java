/*
 * Reads and writes String values under keys in the private "eyou_sdk" preferences file.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved state, in one SharedPreferences file. Values are kept as Strings.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "eyou_sdk";

    /**
     * Both the default and any stored value must be Strings; anything else fails the cast with
     * ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return prefs(context).getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, (String) value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
