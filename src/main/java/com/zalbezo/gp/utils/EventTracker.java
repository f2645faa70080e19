/*
 * Sends game analytics events to both AppsFlyer and the Facebook AppEventsLogger through one
 * lazily created singleton. getInstance(Activity) saves the activity in a static field on every
 * call and builds the instance once. Its constructor sets the AppsFlyer device id and currency and
 * starts tracking, so that call has to come before any tracking method. The Facebook purchase and
 * checkout events read their currency from SdkConfig through the last saved activity. Login and
 * registration share a per-sdkId preference flag, so trackLogin reports a registration only when
 * no earlier call has cleared it.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.config.SdkConfig;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionSuccess;

public class EventTracker {
	/**
	 * Overwritten by every getInstance(Activity) call, even after the singleton exists, so
	 * SdkConfig lookups in trackPurchase and trackCheckout use whichever activity was saved last.
	 */
	private static Activity activity;
	private static EventTracker instance = null;

	/**
	 * Double-checked locking creates the instance only on the first call; later calls just replace
	 * the saved activity and return the same object.
	 */
	public static EventTracker getInstance(Activity activity) {
		EventTracker.activity = activity;
		if (instance == null) {
			synchronized (EventTracker.class) {
				if (instance == null) {
					instance = new EventTracker(activity);
				}
			}
		}
		return instance;
	}

	/**
	 * Reuses the activity saved by an earlier getInstance(Activity) call, so that call must
	 * already have run for the constructor to receive a usable activity. It is annotated for
	 * permission request code 100.
	 */
	@PermissionSuccess(requestCode = 100)
	public static EventTracker getInstance() {
		if (instance == null) {
			synchronized (EventTracker.class) {
				if (instance == null) {
					getInstance(activity);
				}
			}
		}
		return instance;
	}

	public EventTracker(Activity activity) {
		EventTracker.activity = activity;
		// Registers the Android ID from getAndroidId and the configured currency with AppsFlyer
		// before tracking starts, so both are set before the first event.
		AppsFlyerLib.getInstance().setAndroidIdData(getAndroidId(activity));
		AppsFlyerLib.getInstance()
				.setCurrencyCode(SdkConfig.getInstance(activity).currencyCode);
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(),
				"YOUR_APPSFLYER_DEV_KEY");
	}

	public void trackPurchase(Context context, String orderid, String revenue,
			String currencycode) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", revenue);
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase",
				eventValue);
		// The AppsFlyer event is already sent at this point. new BigDecimal throws
		// NumberFormatException for a revenue that is not a plain number, such as "" or "9,99",
		// and Currency.getInstance throws IllegalArgumentException for a code that is not ISO
		// 4217. Either exception stops only the Facebook event.
		AppEventsLogger.newLogger(context).logPurchase(
				new BigDecimal(String.valueOf(revenue)),
				Currency.getInstance(SdkConfig
						.getInstance(activity).currencyCode));

	}

	public void trackCheckout(Context context, String price, String producttype) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_price", price);
		AppsFlyerLib.getInstance().trackEvent(context,
				"af_initiated_checkout", eventValue);
		// Same order and parsing as trackPurchase: a non-numeric price throws here, after the
		// AppsFlyer checkout event has already gone out.
		AppEventsLogger.newLogger(context).logCheckout(new BigDecimal(String.valueOf(price)),
				Currency.getInstance(SdkConfig
						.getInstance(activity).currencyCode), null);
	}

	public void trackLogin(Context context, String sdkId, String strChannel) {
		// The flag defaults to "1" when nothing is stored. For sdkId "42" the key is
		// "firestLoginGame_42", so the first call takes the registration-plus-login branch and
		// writes "0". Every later call logs only the login.
		String firestLogin = (String) PreferenceUtil.get(context, "firestLoginGame_" + sdkId,
				"1");
		if (firestLogin.equals("1")) {
			LogUtil.d("打点注册和登录");
			PreferenceUtil.put(context, "firestLoginGame_" + sdkId, "0");
			HashMap<String, Object> eventValue = new HashMap();
			AppsFlyerLib.getInstance().trackEvent(context, "Registration",
					eventValue);
			AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration");
			HashMap<String, Object> eventValue2 = new HashMap();
			AppsFlyerLib.getInstance().trackEvent(context, "af_login",
					eventValue2);
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent("name");
			logger.logEvent("fb_mobile_complete_login");
		} else {
			LogUtil.d("打点登录");
			HashMap<String, Object> eventValue = new HashMap();
			AppsFlyerLib.getInstance().trackEvent(context, "af_login",
					eventValue);
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent("name");
			logger.logEvent("fb_mobile_complete_login");
		}
	}

	public void trackRegistration(Context context, String sdkid, String channel) {
		LogUtil.d("打点注册");
		// Clears the same flag that trackLogin reads, so a later login for this sdkid is not
		// reported as a registration again.
		PreferenceUtil.put(context, "firestLoginGame_" + sdkid, "0");
		HashMap<String, Object> eventValue = new HashMap();
		AppsFlyerLib.getInstance().trackEvent(context, "Registration",
				eventValue);
		AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration");
	}

	public void trackPushClick(Context context) {
		HashMap<String, Object> eventValue = new HashMap();
		AppsFlyerLib.getInstance().trackEvent(context, "eyouPushClick",
				eventValue);
	}

	public void trackTourLoginClick(Context context) {
		HashMap<String, Object> eventValue = new HashMap();
		AppsFlyerLib.getInstance().trackEvent(context, "tourLoginClick",
				eventValue);
		AppEventsLogger.newLogger(context).logEvent("tourLoginClick");
	}

	public void trackFastClick(Context context) {
		HashMap<String, Object> eventValue = new HashMap();
		AppsFlyerLib.getInstance().trackEvent(context, "fastClick", eventValue);
		AppEventsLogger.newLogger(context).logEvent("fastClick");
	}

	public void trackLevelAchieved(Context context, String serverid,
			String roleid, String sdkuid, String rolename, String rolelevel) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("serverid", serverid);
		eventValue.put("roleid", roleid);
		eventValue.put("sdkuid", sdkuid);
		eventValue.put("af_level", rolelevel);
		eventValue.put("username", rolename);
		AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved",
				eventValue);
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle maps = new Bundle();
		maps.putString("serverid", serverid);
		maps.putString("roleid", roleid);
		maps.putString("sdkuid", sdkuid);
		maps.putString("username", rolename);
		maps.putString("userlevel", rolelevel);
		// The Facebook event name carries the level, so rolelevel "15" becomes "level15".
		// AppsFlyer uses one fixed event name and puts the level under af_level, while the bundle
		// stores it under userlevel.
		logger.logEvent("level" + rolelevel, maps);
	}

	public void trackGameTime(Context context, String serverid, String roleid,
			String sdkuid, String rolename, String rolelevel) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("serverid", serverid);
		eventValue.put("roleid", roleid);
		eventValue.put("sdkuid", sdkuid);
		eventValue.put("username", rolename);
		eventValue.put("userlevel", rolelevel);
		// Both services get the same five fields under the same event name. Unlike
		// trackLevelAchieved, the level key is userlevel in both.
		AppsFlyerLib.getInstance().trackEvent(context, "20MinGameTime",
				eventValue);
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle maps = new Bundle();
		maps.putString("serverid", serverid);
		maps.putString("roleid", roleid);
		maps.putString("sdkuid", sdkuid);
		maps.putString("username", rolename);
		maps.putString("userlevel", rolelevel);
		logger.logEvent("20MinGameTime", maps);
	}

	/**
	 * Reads Settings.Secure.ANDROID_ID and falls back to the Settings.System entry only when that
	 * returns null. The result is still null if both are absent.
	 */
	public String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = Settings.System.getString(context.getContentResolver(),
					Settings.System.ANDROID_ID);
		}
		return androidId;
	}
}
