package com.netease.ntunisdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Base64;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/** The extend channel's method ids, called by the game, and their replies. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtendTest {
    @Test
    public void userTicketOnceLoggedIn() throws Exception {
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        sdk.ntExtendFunc("{\"methodId\":\"getUserTicket\"}");
        assertEquals(12, new JSONObject(game.next("onExtendFuncCall")).getInt("errCode"));

        // the ticket server answers for the user and session it is given (the token is the URL-encoded base64 of
        // the session)
        LocalServer server = new LocalServer().on("/api/qrcode/create_login_ticket_3th_chn", r ->
                LocalServer.Response.json(200, new JSONObject().put("auth_code", "ticket-" + r.params.get("user_id")
                        + "-" + new String(Base64.decode(URLDecoder.decode(r.params.get("token"), "UTF-8"), 0),
                        StandardCharsets.UTF_8)).toString()));
        sdk.ntLogin();
        assertEquals("0", game.next("onLoginDone"));
        sdk.setPropStr("WEB_SESSION", "session-1");
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.ntExtendFunc(new JSONObject().put("methodId", "getUserTicket").put("host", server.url()).toString());
        JSONObject reply = new JSONObject(game.next("onExtendFuncCall"));
        server.stop();
        assertEquals("ticket-SdkExtendUid-session-1", reply.getString("ticket"));
        assertEquals("g1", server.requests().get(0).params.get("game_id"));
    }

    @Test
    public void deviceFeatures() throws Exception {
        Game game = new Game();
        GamerInterface sdk = game.sdk();
        // an APK goes to the installer through the app's provider
        File apk = new File(game.activity.getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addDataType("application/vnd.android.package-archive");
        ComponentName installerActivity = new ComponentName("android.installer", "android.installer.Install");
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(installerActivity);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(installerActivity, installer);
        sdk.ntExtendFunc(new JSONObject().put("methodId", "installApk").put("apkPath", apk.getPath()).toString());
        assertTrue(new JSONObject(game.next("onExtendFuncCall")).getBoolean("launchInstaller"));
        Intent started = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals("content://com.netease.dhxy.extend.InstallApkProvider/cache/update.apk", started.getData().toString());

        sdk.ntExtendFunc("{\"methodId\":\"GotoPermission\"}");
        started = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.netease.dhxy", started.getData().toString());

        sdk.ntExtendFunc("{\"methodId\":\"deviceAudioOutputInfo\",\"action\":\"fetch\"}");
        assertTrue(new JSONObject(game.next("onExtendFuncCall")).getJSONArray("output").getJSONObject(0).has("type"));
        sdk.ntExtendFunc("{\"methodId\":\"getHotspotInfo\"}");
        assertEquals(false, new JSONObject(game.next("onExtendFuncCall")).getBoolean("result"));
        sdk.ntExtendFunc("{\"methodId\":\"getNetworkCardInfo\"}");
        assertEquals(0, new JSONObject(game.next("onExtendFuncCall")).getInt("respCode"));
    }
}
