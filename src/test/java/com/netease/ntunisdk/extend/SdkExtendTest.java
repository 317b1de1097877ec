/*
 * Tests send the extend channel JSON requests keyed by methodId through
 * GamerInterface.ntExtendFunc, then check either the reply read from game.next("onExtendFuncCall")
 * or the intent Robolectric recorded as started. Before a method that opens another app, the
 * shadow package manager gets an activity with a matching intent filter so the implicit intent can
 * resolve. The call helper pairs each request with the next onExtendFuncCall message, so replies
 * are read in the order the requests went out. Requests that only start an activity, such as
 * GotoPermission, skip that helper and read no reply.
 */
package com.netease.ntunisdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;


/** The extend channel's method ids, called by the game, and their replies. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtendTest {
    @Test
    public void deviceFeatures() throws Exception {
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        // an APK goes to the installer through the app's provider
        File apk = new File(game.activity.getCacheDir(), "update.apk");
        // createNewFile returns false when the file already exists, so this also checks that the
        // cache directory starts without update.apk.
        assertTrue(apk.createNewFile());
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addDataType("application/vnd.android.package-archive");
        // An installer activity that answers ACTION_VIEW for the APK MIME type, so the install
        // intent has somewhere to resolve.
        ComponentName installerActivity = new ComponentName("android.installer", "android.installer.Install");
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(installerActivity);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(installerActivity, installer);
        sdk.ntExtendFunc(new JSONObject().put("methodId", "installApk").put("apkPath", apk.getPath()).toString());
        assertTrue(new JSONObject(game.next("onExtendFuncCall")).getBoolean("launchInstaller"));
        Intent started = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        // The APK under getCacheDir() comes out as a content URI with the provider's authority and
        // a cache/ path, not as a file path.
        assertEquals("content://com.netease.dhxy.extend.InstallApkProvider/cache/update.apk", started.getData().toString());

        sdk.ntExtendFunc("{\"methodId\":\"GotoPermission\"}");
        started = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings page is opened for the app's own package, the same package that
        // hasPackageInstalled reports as present below.
        assertEquals("package:com.netease.dhxy", started.getData().toString());

        sdk.ntExtendFunc("{\"methodId\":\"deviceAudioOutputInfo\",\"action\":\"fetch\"}");
        // Only the first output entry is checked, and only for a type key.
        assertTrue(new JSONObject(game.next("onExtendFuncCall")).getJSONArray("output").getJSONObject(0).has("type"));
        sdk.ntExtendFunc("{\"methodId\":\"getHotspotInfo\"}");
        // The test environment offers no hotspot, so result is expected to be false.
        assertEquals(false, new JSONObject(game.next("onExtendFuncCall")).getBoolean("result"));
        sdk.ntExtendFunc("{\"methodId\":\"getNetworkCardInfo\"}");
        assertEquals(0, new JSONObject(game.next("onExtendFuncCall")).getInt("respCode"));
    }

    @Test
    public void gameAndStoreFeatures() throws Exception {
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        assertEquals(false, call(game, "{\"methodId\":\"hasPackageInstalled\",\"packageName\":\"com.taptap\"}").getBoolean("result"));
        // An absent package gives false and the app's own package gives true, so the answer comes
        // from the package manager rather than a fixed value.
        assertEquals(true, call(game, "{\"methodId\":\"hasPackageInstalled\",\"packageName\":\"com.netease.dhxy\"}").getBoolean("result"));
        assertTrue(call(game, "{\"methodId\":\"getBatteryInfo\"}").has("level"));
        assertTrue(call(game, "{\"methodId\":\"getBaseSupportDeviceInfo\"}").getJSONArray("abis").length() > 0);
        assertEquals(0, call(game, "{\"methodId\":\"getGameMode\"}").getInt("respCode"));
        // The reply echoes the brightness and the window's attributes take the same value; the
        // 0.001 delta allows for float rounding.
        assertEquals(0.5, call(game, "{\"methodId\":\"setScreenBrightness\",\"brightness\":0.5}").getDouble("result"), 0.001);
        assertEquals(0.5, game.activity.getWindow().getAttributes().screenBrightness, 0.001);
        call(game, "{\"methodId\":\"setGameExtraInfo\",\"info\":{\"USERINFO_HOSTID\":\"7\"}}");
        // The info entry is stored as an SDK property: the string "7" reads back as the int 7, not
        // the default 0.
        assertEquals(7, sdk.getPropInt("USERINFO_HOSTID", 0));
        assertEquals(0, call(game, "{\"methodId\":\"monitorNetworkCard\",\"switch\":\"1\"}").getInt("respCode"));

        // the store's page opens where a store app is; without the TapTap app its page does not
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        // Registering a market-scheme activity gives the store link something to resolve to.
        market.addDataScheme("market");
        ComponentName store = new ComponentName("com.store", "com.store.Detail");
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(store, market);
        assertTrue(call(game, "{\"methodId\":\"appStoreComment\"}").getBoolean("result"));
        assertEquals("market://details?id=com.netease.dhxy",
                shadowOf(game.activity.getApplication()).getNextStartedActivity().getData().toString());
        // No activity or package is registered for this update link, so the result is false.
        assertFalse(call(game, "{\"methodId\":\"toTapTapUpdate\",\"appId\":\"1\"}").getBoolean("result"));

        // a restart starts the game again and ends this process
        call(game, "{\"methodId\":\"restartApp\"}");
        assertEquals("org.cocos2dx.lua.AppActivity",
                shadowOf(game.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess only records the kill of this pid; the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Sends one request and parses the next onExtendFuncCall message as its reply.
     */
    private static JSONObject call(Game game, String request) throws Exception {
        game.sdk().ntExtendFunc(request);
        return new JSONObject(game.next("onExtendFuncCall"));
    }
}
