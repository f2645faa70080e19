/*
 * Connects the game to the publisher's sign-in, Google Play checkout and web pages through one
 * shared instance. sdkInitialize stores the activity that onActivityResult and openCustomerService
 * later use, so it must run before them; onDestroy drops that activity and any pending order.
 * login reads and writes the saved account in preferences and reports through OnLoginListener.
 * eyouPay records the order and starts the purchase screen; the matching onActivityResult tracks
 * it only on RESULT_OK, then forgets it. initEyouServiceInfo caches the more-pay switch that
 * isOpenMorePay returns.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.EventTracker;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PreferenceUtil;

import stub.EyouServer;
import stub.GooglePlayBilling;

/**
 * The publisher's SDK: sign-in, Google Play purchases, the publisher's web pages and the role's
 * service switches. sdkInitialize comes first; it keeps the game's activity until onDestroy.
 */
public class EyouSDK {
    /**
     * eyouPay starts the purchase with this request code; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int PAY_REQUEST_CODE = 10001;
    private static final String CHANNEL = "GooglePlay";
    /**
     * Stored as "1" or "0"; login treats an unset value as "1", so auto-login is on until it is
     * turned off.
     */
    private static final String KEY_AUTO_LOGIN = "eyouAutoLogin";
    private static final String KEY_SDK_UID = "eyouSdkUid";
    private static final EyouSDK instance = new EyouSDK();
    private Activity activity;
    /**
     * Holds one order at a time; a second eyouPay before a result replaces the first.
     */
    private PayParam pendingPay;
    /**
     * False until initEyouServiceInfo runs.
     */
    private boolean isMorePayShow = false;

    public static EyouSDK getInstance() {
        return instance;
    }

    public static void sdkInitialize(Activity activity) {
        instance.activity = activity;
        EventTracker.getInstance(activity);
    }

    public void setAutoLoginStauts(Activity activity, boolean isAutoLogin) {
        PreferenceUtil.put(activity, KEY_AUTO_LOGIN, isAutoLogin ? "1" : "0");
    }

    /**
     * With auto-login on and a saved account, signs that account in without the server; else the
     * server signs the device in and its sdkUid is saved.
     */
    public void login(Activity activity, OnLoginListener listener) {
        EventTracker tracker = EventTracker.getInstance(activity);
        String sdkUid = (String) PreferenceUtil.get(activity, KEY_SDK_UID, "");
        // The server is asked when auto-login is off or nothing is saved; for example, auto-login
        // "0" with a saved uid still signs in again, and the returned uid overwrites the saved
        // one.
        if (!"1".equals(PreferenceUtil.get(activity, KEY_AUTO_LOGIN, "1")) || sdkUid.isEmpty()) {
            try {
                sdkUid = EyouServer.signIn(tracker.getAndroidId(activity));
            } catch (IllegalArgumentException e) {
                // A failed sign-in reports the reason and leaves the saved uid untouched.
                listener.onLoginFailed(e.getMessage());
                return;
            }
            PreferenceUtil.put(activity, KEY_SDK_UID, sdkUid);
        }
        tracker.trackLogin(activity, sdkUid, CHANNEL);
        listener.onLoginSuccessful(sdkUid);
    }

    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String sdkUid,
                                    OnActiveListener listener) {
        // Flags come in the order isFbShow, isMorePayShow, isFbEffectShow, isEvalShow, so index 1
        // is the more-pay switch.
        boolean[] flags = EyouServer.serviceInfo(serverId, roleId, sdkUid);
        isMorePayShow = flags[1];
        listener.onSuccess(flags[0], flags[1], flags[2], flags[3]);
    }

    public boolean isOpenMorePay(Activity activity) {
        return isMorePayShow;
    }

    /** Starts the Google Play purchase; its result comes back through onActivityResult. */
    public void eyouPay(Activity activity, PayParam payParam) {
        EventTracker.getInstance(activity).trackCheckout(activity, payParam.amount, payParam.product);
        pendingPay = payParam;
        activity.startActivityForResult(
                GooglePlayBilling.purchaseIntent(payParam.googleSku, payParam.cpOrderId), PAY_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because pendingPay is checked too, a result that arrives after onDestroy, or a second
        // result for the same order, is dropped.
        if (requestCode != PAY_REQUEST_CODE || pendingPay == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // No activity is passed to this method, so the one stored by sdkInitialize is used.
            EventTracker.getInstance(activity).trackPurchase(activity, pendingPay.cpOrderId,
                    pendingPay.amount, SdkConfig.getInstance(activity).currencyCode);
        } else {
            LogUtil.w("unpaid: " + pendingPay.cpOrderId + " result " + resultCode);
        }
        pendingPay = null;
    }

    public void morePay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        openPage(activity, "pay", serverId, roleId, sdkUid, ctext);
    }

    public void startForGift(Activity activity, String serverId, String roleId, String sdkUid) {
        openPage(activity, "gift", serverId, roleId, sdkUid, null);
    }

    public void openCustomerService(String serverId, String roleId, String sdkUid) {
        openPage(activity, "service", serverId, roleId, sdkUid, null);
    }

    public void goGooglePlay(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    public boolean isTWDCurrency(Activity activity) {
        return "TWD".equals(SdkConfig.getInstance(activity).currencyCode);
    }

    public void onDestroy() {
        activity = null;
        pendingPay = null;
    }

    /** Opens one of the publisher's web pages for the role in the browser. */
    private void openPage(Activity activity, String page, String serverId, String roleId, String sdkUid,
                          String ctext) {
        // webUrl is joined to the page name as it is, so it needs its own trailing slash; the
        // builder percent-encodes each query value.
        Uri.Builder uri = Uri.parse(SdkConfig.getInstance(activity).webUrl + page).buildUpon()
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("sdkUid", sdkUid);
        if (ctext != null) {
            uri.appendQueryParameter("ctext", ctext);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
