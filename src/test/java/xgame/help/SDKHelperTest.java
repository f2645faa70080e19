/*
 * Drives SDKHelper's static bridge methods after AppActivity has started. The tests check the Lua
 * callbacks logged under "Lua", the events logged under "AppEvents" and the intents the activity
 * was asked to start. Each test starts a fresh activity in @Before. Where a test changes state
 * kept outside the activity, such as SdkConfig or system properties, it restores that state in a
 * finally block.
 */
package xgame.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.cslm.AppActivity;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.ui.SplashView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The bridge as Lua calls it, once AppActivity has started. Lua's callbacks are read from the Lua
 * stand-in's log, the events from the app-events stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {
    /**
     * Role fields shared by the page and service calls; note "roleID" with a capital D.
     */
    private static final String ROLE = "\"serverId\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\"";
    /**
     * A Google Play order: coOrderId and sku come back as the purchase intent's orderId and sku
     * extras.
     */
    private static final String GOOGLE_PAY = "{\"EyouPayType\":\"googlePay\"," + ROLE + ",\"productDesc\":\"gems\","
            + "\"amount\":\"4.99\",\"coOrderId\":\"o1\",\"sku\":\"gems_60\",\"ctext\":\"c\"}";
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        AppsFlyerLib.getInstance().setHostName("localhost");
        controller = Robolectric.buildActivity(AppActivity.class);
        // The device id is set before setup, so it is already in place when the activity is
        // created.
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = controller.setup().get();
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private List<String> opened() {
        List<String> pages = new ArrayList<>(); // the newest comes first
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // getNextStartedActivity hands back the latest start first, so inserting at the front
            // restores call order.
            pages.add(0, intent.getDataString());
        }
        return pages;
    }

    @Test
    public void startShowsSplashThenInitsSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash was added last, so it is the top child of the content view.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertTrue(splash instanceof SplashView);
        assertEquals(1, SDKHelper.isInitSDK());
        // The callback's argument is empty, which is why there is a trailing space.
        assertEquals(List.of("__G__initSDKSuccess "), log("Lua"));
        // Two seconds is SplashView's display time; after it the view has no parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(splash.getParent());
    }

    @Test
    public void beforeInitLoginOnlyTellsInitFail() throws Exception {
        Field initsdk = SDKHelper.class.getDeclaredField("_initsdk");
        initsdk.setAccessible(true);
        // Clears the private init flag by reflection, to act as if the SDK had not started.
        initsdk.set(null, false);
        assertEquals(0, SDKHelper.isInitSDK());
        SDKHelper.login("{\"isAutoLogin\":true}");
        // Login before init produces only the init-failed tip and no login callback.
        assertEquals(List.of("__G__initSDKSuccess ", "__G__initFailJHTip "), log("Lua"));
        SDKHelper.initSDK();
        assertEquals(1, SDKHelper.isInitSDK());
    }

    @Test
    public void constantsAndBattery() {
        assertEquals("33", SDKHelper.getSDKType());
        assertEquals("200000", SDKHelper.getSubChannelID());
        assertTrue(SDKHelper.hasGooglePay());
        // Level 45 of scale 50 is 45 * 100 / 50 = 90 percent, returned as a String.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        assertEquals("90", SDKHelper.getBattery());
    }

    @Test
    public void loginSignsDeviceInAndKeepsSavedAccount() {
        // Without isAutoLogin, nothing reaches Lua.
        SDKHelper.login("{}");
        assertEquals(List.of(), log("Lua"));
        SDKHelper.login("{\"isAutoLogin\":true}");
        String success = log("Lua").get(0);
        // The sdkUid is all digits, as the server hands them out.
        assertTrue(success, success.matches("__G__onloginSDKSuccess \\{\"sdkUid\":\"\\d+\"}"));
        // With the device id gone, auto-login still succeeds from the saved account, while
        // isAutoLogin false asks the server and fails with "no device id".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SDKHelper.login("{\"isAutoLogin\":true}");
        SDKHelper.login("{\"isAutoLogin\":false}");
        assertEquals(List.of(success, success, "__G__onloginSDKFailed {\"reason\":\"no device id\"}"), log("Lua"));
        // Only the first successful login logs a registration; the second logs the login alone,
        // and the failed one logs nothing.
        assertEquals(List.of("fb_mobile_complete_registration", "name", "fb_mobile_complete_login",
                "name", "fb_mobile_complete_login"), log("AppEvents"));
    }

    @Test
    public void googlePayTracksOnlyPaidResult() {
        ShadowActivity shadow = shadowOf(activity);
        SDKHelper.pay(GOOGLE_PAY);
        ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
        assertEquals("gems_60", purchase.intent.getStringExtra("sku"));
        assertEquals("o1", purchase.intent.getStringExtra("orderId"));
        // A cancelled purchase leaves only the checkout event.
        shadow.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        SDKHelper.pay(GOOGLE_PAY);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Checkout logs price, currency and parameters, and the parameters are null here.
        String checkout = "fb_mobile_initiated_checkout 4.99 TWD null";
        assertEquals(List.of(checkout, checkout, "fb_mobile_purchase 4.99 TWD"), log("AppEvents"));
    }

    @Test
    public void destroyLetsGoOfPendingPayment() {
        SDKHelper.pay(GOOGLE_PAY);
        // Destroying the activity drops the pending order, so the late RESULT_OK below tracks no
        // purchase.
        controller.destroy();
        SDKHelper.onActivityResult(EyouSDK.PAY_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(List.of("fb_mobile_initiated_checkout 4.99 TWD null"), log("AppEvents"));
    }

    @Test
    public void publisherPagesOpenForRole() {
        // morePay opens the pay page with ctext Base64-encoded and then percent-escaped; the
        // otherPay call opens nothing.
        SDKHelper.pay("{\"EyouPayType\":\"morePay\"," + ROLE + ",\"ctext\":\"c\"}");
        SDKHelper.pay("{\"EyouPayType\":\"otherPay\"," + ROLE + ",\"ctext\":\"c\"}");
        SDKHelper.startForGift("{" + ROLE + "}");
        // These two calls spell the server key differently, and only one gift page results from
        // them.
        SDKHelper.startForGift("{\"serverID\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\"}");
        // openKeFu reads its own key names, server_id, role_id and sdkuuid, and opens the service
        // page.
        SDKHelper.openKeFu("{\"server_id\":\"s1\",\"role_id\":\"r1\",\"sdkuuid\":\"u1\"}");
        assertEquals(List.of("http://localhost:8080/pay?serverId=s1&roleId=r1&sdkUid=u1&ctext=Yw%3D%3D%0A",
                "http://localhost:8080/gift?serverId=s1&roleId=r1&sdkUid=u1",
                "http://localhost:8080/service?serverId=s1&roleId=r1&sdkUid=u1"), opened());
    }

    @Test
    public void playStorePagesOpen() {
        SDKHelper.goGooglePlay("{\"packageName\":\"com.example.other\"}");
        // jumpToComment opens the store page of the app's own package.
        SDKHelper.jumpToComment();
        assertEquals(List.of("market://details?id=com.example.other", "market://details?id=com.zalbezo.cslm"),
                opened());
    }

    @Test
    public void serviceSwitchesReachLuaAndAreKept() {
        // EyouServer reads the switches from system properties; they are cleared in finally so
        // later calls, and other tests, see false.
        System.setProperty("eyou.isFbShow", "true");
        System.setProperty("eyou.isMorePayShow", "true");
        try {
            SDKHelper.starEyouService("{" + ROLE + "}");
            // The count follows the switches fetched last: 1 after the first fetch, 0 after the
            // second.
            SDKHelper.getFacebookQuantity("{}");
            // isOpenMorePay returns the more-pay switch cached by starEyouService.
            assertTrue(SDKHelper.isOpenMorePay());
        } finally {
            System.clearProperty("eyou.isFbShow");
            System.clearProperty("eyou.isMorePayShow");
        }
        SDKHelper.starEyouService("{" + ROLE + "}");
        SDKHelper.getFacebookQuantity("{}");
        assertFalse(SDKHelper.isOpenMorePay());
        assertEquals(List.of(
                "__G__onEyouConfig {\"isFbShow\":true,\"isMorePayShow\":true,\"isFbEffectShow\":false,\"isEvalShow\":false}",
                "__G__onFbCountCallBack {\"count\":1}",
                "__G__onEyouConfig {\"isFbShow\":false,\"isMorePayShow\":false,\"isFbEffectShow\":false,\"isEvalShow\":false}",
                "__G__onFbCountCallBack {\"count\":0}"), log("Lua"));
    }

    @Test
    public void localCurrencyIsOneOnlyForTwd() {
        SDKHelper.getLocalCurrency();
        SdkConfig config = SdkConfig.getInstance(activity);
        // SdkConfig is a single shared instance, so the changed code is restored in finally.
        config.currencyCode = "USD";
        try {
            SDKHelper.getLocalCurrency();
        } finally {
            config.currencyCode = "TWD";
        }
        // TWD gives code 1 and USD gives code 0.
        assertEquals(List.of("__G__onLocalCurrency {\"code\":1}", "__G__onLocalCurrency {\"code\":0}"), log("Lua"));
    }

    @Test
    public void configFromStringResources() {
        // getConfig returns JSON, which escapes each slash as \/.
        assertEquals("{\"loginURL\":\"http:\\/\\/localhost:8080\\/login\"}", SDKHelper.getConfig());
        // An unknown resource name gives an empty string.
        assertEquals("", SDKHelper.getResourceValue("noSuchKey"));
    }

    @Test
    public void expansionPathOnlyWithObbFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no obb folder for the package, the path is empty.
        assertEquals("", SDKHelper.getAPKExpansionZipFilePath());
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zalbezo.cslm");
        assertTrue(obb.mkdirs());
        // Once the folder exists, the path names main.1.<package>.obb inside it.
        assertEquals(obb + "/main.1.com.zalbezo.cslm.obb", SDKHelper.getAPKExpansionZipFilePath());
    }
}
