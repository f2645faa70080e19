/*
 * Bridges a Cocos2d-x Lua game to EyouSDK through static methods that Lua calls, most of which
 * take a JSON string. Most calls switch to the UI thread through the saved activity, read named
 * keys from the JSON and call EyouSDK. Results go back by posting to the GL thread, where a global
 * Lua function is called with a JSON string. The shared static state consists of the activity,
 * which onCreate or setCurrentActivity must set first, the init flag that gates login, and the
 * Facebook-visibility flag that starEyouService sets and getFacebookQuantity reads. A
 * JSONException from a missing or mistyped key is only printed, so that request does nothing and
 * Lua gets no reply.
 */
package xgame.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {

    /**
     * Placed between the external storage root and the package name to build the expansion-file
     * folder.
     */
    private static final String EXP_PATH = "/Android/obb/";
    private static final String TAG = "SDKHelper";
    /**
     * Set by onCreate or setCurrentActivity; most methods dereference it, so calling them before
     * either one throws NullPointerException.
     */
    private static Activity _gameActivity = null;
    /**
     * Becomes true only through initSDK, which onCreate calls last, and this class never resets
     * it; login refuses to run while it is false.
     */
    private static boolean _initsdk = false;
    /**
     * Starts false and is set only in the starEyouService success callback, so until that callback
     * runs getFacebookQuantity reports 0.
     */
    private static boolean _isShowFacebook = false;

    public static String getSDKType() {
        return "33";
    }

    public static String getSubChannelID() {
        return "200000";
    }

    public static String getBattery() {
        // Registering a null receiver for the sticky battery broadcast just returns the latest
        // battery intent without subscribing.
        Intent intent = _gameActivity.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        int intLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int intScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        // Integer division truncates: level 45 of scale 100 gives 45, and level 2 of scale 3 gives
        // 66. The default scale of 1 keeps the divisor from being zero when the extra is missing.
        int intPercent = (intLevel * 100) / intScale;
        Log.i("battery", "battery: " + intPercent + "%");
        return Integer.toString(intPercent);
    }

    public static void setCurrentActivity(Activity act) {
        _gameActivity = act;
    }

    public static void initSDK() {
        _initsdk = true;
    }

    public static void onDestroy() {
        EyouSDK.getInstance().onDestroy();
    }

    /**
     * The activity is saved first because the splash and SDK init need it. The init flag is set
     * last, so login only works after EyouSDK.sdkInitialize has returned.
     */
    public static void onCreate(Activity activity) {
        SDKHelper._gameActivity = activity;
        SplashView.show(activity);
        EyouSDK.sdkInitialize(activity);
        SDKHelper.initSDK();
    }

    public static int isInitSDK() {
        // Fires the Lua success callback with an empty string on every call, whatever the flag
        // value, and does so on the caller's thread rather than posting to the GL thread.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__initSDKSuccess", "");
        return _initsdk ? 1 : 0;
    }

    public static void login(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lua is told through __G__initFailJHTip, and no login is attempted until onCreate
                // or initSDK has run.
                if (!_initsdk) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__initFailJHTip",
                                    "");
                        }
                    });
                    return;
                }
                try {
                    JSONObject paramter = new JSONObject(payJSONData);
                    // getBoolean throws if the key is missing or not a boolean. The exception is
                    // caught at the bottom, so neither login nor any Lua callback happens.
                    boolean isAutoLogin = paramter.getBoolean("isAutoLogin");
                    // Only false is forwarded to the SDK; true leaves the stored auto-login
                    // setting as it was.
                    if (!isAutoLogin) {
                        EyouSDK.getInstance()
                                .setAutoLoginStauts(_gameActivity, isAutoLogin);
                    }
                    EyouSDK.getInstance().login(_gameActivity,
                            new OnLoginListener() {
                                @Override
                                public void onLoginSuccessful(final String sdkUid) {
                                    LogUtil.d("sdkUid======" + sdkUid);
                                    try {
                                        final JSONObject objData = new JSONObject();
                                        objData.put("sdkUid", sdkUid);
                                        // The SDK listener may run off the GL thread, so the Lua
                                        // call is posted there, and the payload is built first as
                                        // {"sdkUid": ...}.
                                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onloginSDKSuccess",
                                                        objData.toString());
                                            }
                                        });

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoginFailed(String reason) {
                                    try {
                                        final JSONObject objData = new JSONObject();
                                        // Failure is reported the same way, as {"reason": ...} to
                                        // __G__onloginSDKFailed.
                                        objData.put("reason", reason);
                                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                        "__G__onloginSDKFailed",
                                                        objData.toString());
                                            }
                                        });
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void pay(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject objData = new JSONObject(payJSONData);
                    // EyouPayType selects the path; any value other than "googlePay" or "morePay"
                    // falls through and does nothing.
                    String payType = objData.getString("EyouPayType");
                    if (payType.equals("googlePay")) {
                        String serverId = objData.getString("serverId");
                        String roleid = objData.getString("roleID");
                        String sdkuid = objData.getString("sdkUid");
                        String product = objData.getString("productDesc");
                        String amount = objData.getString("amount");
                        String coOrderId = objData.getString("coOrderId");
                        String sku = objData.getString("sku");
                        // ctext is turned into bytes with the platform default charset and
                        // Base64-encoded before it reaches the SDK. The morePay branch does the
                        // same.
                        String ctext = Base64.encodeToString(objData.getString("ctext").getBytes(), Base64.DEFAULT);
                        PayParam payParam = new PayParam();
                        payParam.serverId = serverId;
                        payParam.roleid = roleid;
                        payParam.sdkuid = sdkuid;
                        payParam.product = product;
                        payParam.amount = amount;
                        payParam.googleSku = sku;
                        // The JSON key coOrderId is stored in the cpOrderId field, and sku goes
                        // into googleSku.
                        payParam.cpOrderId = coOrderId;
                        payParam.ctext = ctext;
                        EyouSDK.getInstance().eyouPay(_gameActivity, payParam);
                    } else if (payType.equals("morePay")) {
                        String serverId = objData.getString("serverId");
                        String roleid = objData.getString("roleID");
                        String sdkuid = objData.getString("sdkUid");
                        String ctext = Base64.encodeToString(objData.getString("ctext").getBytes(), Base64.DEFAULT);
                        EyouSDK.getInstance().morePay(_gameActivity, serverId, roleid, sdkuid, ctext);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 是否有Google支付接口
     */
    public static boolean hasGooglePay() {
        // Always true here, whatever the SDK configuration.
        return true;
    }

    /**
     * 是否有多渠道支付
     */
    public static boolean isOpenMorePay() {
        // Runs synchronously on the caller's thread, unlike the JSON-taking methods that switch to
        // the UI thread.
        return EyouSDK.getInstance().isOpenMorePay(_gameActivity);
    }

    /**
     * 显示礼包
     */
    public static void startForGift(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject objData = new JSONObject(payJSONData);
                    // This method reads "serverID" with capital ID, while pay and starEyouService
                    // read "serverId", so Lua must use the spelling each method expects.
                    String serverId = objData.getString("serverID");
                    String roleid = objData.getString("roleID");
                    String sdkuid = objData.getString("sdkUid");
                    EyouSDK.getInstance().startForGift(_gameActivity, serverId, roleid, sdkuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void getFacebookQuantity(String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject cobjData = new JSONObject();
                    // Reports {"count":1} when the last starEyouService result allowed Facebook
                    // and {"count":0} otherwise, including before any result has arrived.
                    if (_isShowFacebook) {

                        cobjData.put("count", 1);
                    } else {
                        cobjData.put("count", 0);
                    }
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onFbCountCallBack",
                                    cobjData.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void goGooglePlay(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = new JSONObject(payJSONData)
                            .getString("packageName");
                    EyouSDK.getInstance().goGooglePlay(_gameActivity,
                            packageName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void starEyouService(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject objData = new JSONObject(payJSONData);
                    String serverId = objData.getString("serverId");
                    String roleid = objData.getString("roleID");
                    String sdkuid = objData.getString("sdkUid");
                    LogUtil.d("starEyouService111111111111111111111111");
                    // The listener answers asynchronously. Only isFbShow is kept in a field; all
                    // four flags are forwarded to Lua once, in __G__onEyouConfig.
                    EyouSDK.getInstance().initEyouServiceInfo(_gameActivity,
                            serverId, roleid, sdkuid, new OnActiveListener() {

                                @Override
                                public void onSuccess(final boolean isFbShow, final boolean isMorePayShow,
                                                      final boolean isFbEffectShow, final boolean isEvalShow) {
                                    LogUtil.d("starEyouService onSuccess");
                                    LogUtil.d("isFBshow :" + isFbShow + "£«" + " isMorePayShow :" + isMorePayShow
                                            + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);
                                    // Written before the GL post, so a getFacebookQuantity call
                                    // made after this point sees the new value.
                                    _isShowFacebook = isFbShow;
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject cobjData = new JSONObject();
                                                cobjData.put("isFbShow",
                                                        isFbShow);
                                                cobjData.put("isMorePayShow",
                                                        isMorePayShow);
                                                cobjData.put(
                                                        "isFbEffectShow",
                                                        isFbEffectShow);
                                                cobjData.put("isEvalShow",
                                                        isEvalShow);
                                                LogUtil.d("starEyouService22222222222222222");

                                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                        "__G__onEyouConfig",
                                                        cobjData.toString());
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();

                                            }
                                        }
                                    });
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void getLocalCurrency() {

        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The currency check runs on the UI thread. Its result is captured as a final
                // boolean so the GL-thread runnable can send {"code":1} for TWD and {"code":0}
                // otherwise.
                final boolean isTWD = EyouSDK.getInstance().isTWDCurrency(
                        _gameActivity);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject objData = new JSONObject();
                        try {
                            if (isTWD) {
                                objData.put("code", 1);
                            } else {
                                objData.put("code", 0);
                            }
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                    "__G__onLocalCurrency", objData.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * 跳转到Google商店评论界面
     */
    public static void jumpToComment() {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store page for this game's own package rather than one supplied by
                // Lua.
                EyouSDK.getInstance().goGooglePlay(_gameActivity,
                        _gameActivity.getPackageName());
            }
        });
    }

    public static String getResourceValue(String localkey) {
        int resourceId = 0;
        String str = "";
        try {
            Resources thisRes = _gameActivity.getResources();
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException. The empty catch turns that into the initial "" result.
            resourceId = thisRes.getIdentifier(localkey, "string",
                    _gameActivity.getPackageName());
            str = _gameActivity.getResources().getString(resourceId);
        } catch (Exception e) {
        }
        return str;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String getAPKExpansionZipFilePath() {

        String strMainPath = "";
        String packageName = _gameActivity.getPackageName();
        // Returns "" unless external storage is mounted, the obb folder exists and the version
        // code is positive. Only the folder is checked; the .obb file itself may be missing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();

            File expPath = new File(root.toString() + EXP_PATH + packageName);

            int mainVersion = getVersionCode(_gameActivity);
            if (expPath.exists() && mainVersion > 0) {
                // For package p and version code 12 this gives <storage
                // root>/Android/obb/p/main.12.p.obb.
                strMainPath = expPath + File.separator + "main."
                        + mainVersion + "." + packageName + ".obb";
            }
        }

        return strMainPath;
    }

    public static int getVersionCode(Context context) {
        int version = 0;
        // Returns 0 when the lookup fails, which makes getAPKExpansionZipFilePath return "".
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static void openKeFu(final String payJSONData) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject objData = new JSONObject(payJSONData);
                    // These keys use sdkuuid and snake_case names unlike the other methods, and
                    // they are passed to openCustomerService in the order server, role, uid.
                    String sdkuuid = objData.getString("sdkuuid");
                    String role_id = objData.getString("role_id");
                    String server_id = objData.getString("server_id");
                    EyouSDK.getInstance().openCustomerService(server_id, role_id, sdkuuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getConfig() {
        JSONObject objData = new JSONObject();
        String retJson ="";
        try {
            // The value comes from the string resource named loginURL, so a missing resource gives
            // {"loginURL":""} rather than an error.
            objData.put("loginURL", getResourceValue("loginURL"));
            retJson = objData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retJson;
    }
}
