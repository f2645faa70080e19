/*
 * Reads the currency code and the web base URL from string resources on the first getInstance call
 * and returns that same object afterwards; its fields are public and mutable, so a change is seen
 * by all callers.
 */
package com.zalbezo.gp.config;

import android.content.Context;

import com.zalbezo.cslm.R;

/**
 * The SDK's settings, read once from the app's string resources.
 */
public class SdkConfig {
    private static SdkConfig instance = null;
    public String currencyCode;
    public String webUrl;

    private SdkConfig(Context context) {
        currencyCode = context.getString(R.string.eyou_currency_code);
        webUrl = context.getString(R.string.eyou_web_url);
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context.getApplicationContext());
        }
        return instance;
    }
}
