package xgame.help;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.cslm.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Lua host's part, to try the app (mvn test -Dtest=LuaHostExample [-Dcalls=FILE]): plays the
 * device, starts AppActivity, then makes the bridge calls of the file, one a line (a method name,
 * then optionally a space and its JSON string), as LuaJavaBridge would. It prints what each returns
 * and each intent the app asked Android to open; one started for a result is answered as the absent
 * store would, unpaid. Lua's callbacks show in the log under tag "Lua".
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppsFlyerLib.getInstance().setHostName("localhost");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()).mkdirs();

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/lua-calls.txt")))) {
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            Object result = call.length == 1
                    ? SDKHelper.class.getMethod(call[0]).invoke(null)
                    : SDKHelper.class.getMethod(call[0], String.class).invoke(null, call[1]);
            if (result != null) {
                System.out.println("returns " + result);
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                System.out.println("opens: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
                if (started.requestCode >= 0) {
                    shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
                    System.out.println("answers RESULT_CANCELED (unpaid)");
                }
            }
            shadow.clearNextStartedActivities();
        }
        controller.destroy();
    }
}
