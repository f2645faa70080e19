package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Facebook's app events: each event is logged under tag "AppEvents" with its values
 * instead of being sent.
 */
public class AppEventsLogger {
    public static final String TAG = "AppEvents";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "fb_mobile_purchase " + purchaseAmount + " " + currency);
    }

    public void logCheckout(BigDecimal price, Currency currency, Bundle parameters) {
        Log.i(TAG, "fb_mobile_initiated_checkout " + price + " " + currency + " " + parameters);
    }
}
