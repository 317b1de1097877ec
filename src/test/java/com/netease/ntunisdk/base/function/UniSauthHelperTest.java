/*
 * Tests that a channel's login passes the game server's uni_sauth check before onLoginDone reaches
 * the game's script. Before each test, a LocalServer route checks each request's HMAC-SHA256
 * signature and session. It then answers according to the volatile mode field: 200 with a
 * base64url login JSON and a three-part fallback token, 401/58 when the check is down, or 403/10
 * for a blocked account. A fresh Game is then pointed at the server through the GAS3 URL, log key
 * and game id props. Each test logs in through Game.login and reads the onLoginDone value.
 */
package com.netease.ntunisdk.base.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;

import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.utils.Crypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/** A channel's login goes to the game server's check (uni_sauth) before the game is told. */
@RunWith(RobolectricTestRunner.class)
public class UniSauthHelperTest {
    private static final String KEY = "log-key";
    private LocalServer server;
    /** How the game server answers a login it knows: normally, with its check down (401/58), or blocked. */
    private volatile String mode = "normal";
    private Game game;

    @Before
    public void start() throws Exception {
        // the game server knows the login channel's user and session, and checks each request's signature
        server = new LocalServer();
        server.on("/gas/uni_sauth", r -> {
            JSONObject body = new JSONObject(r.text());
            // The signature source is getSignSrc over method, full URL and body, followed by the
            // timestamp and then the nonce headers. A client holding a different JF_LOG_KEY
            // produces another HMAC, so it gets 401 with subcode 1.
            String sign = Crypto.hmacSHA256Signature(KEY, Crypto.getSignSrc("POST", server.url() + r.path, r.text())
                    + r.headers.getFirst("X-Gas-Timestamp") + r.headers.getFirst("X-Gas-Nonce"));
            if (!sign.equals(r.headers.getFirst("X-Client-Sign"))) {
                return LocalServer.Response.json(401, "{\"code\":401,\"subcode\":1}");
            }
            // The session sent must equal the SDK's SESSION prop; a mismatch is answered like a
            // blocked account, and the msg here is what the client's dialog shows.
            if (!body.optString("sessionid").equals(game.sdk().getPropStr("SESSION")) || mode.equals("blocked")) {
                return LocalServer.Response.json(403, "{\"code\":403,\"subcode\":10,\"msg\":\"account blocked\"}");
            }
            if (mode.equals("down")) {
                return LocalServer.Response.json(401, "{\"code\":401,\"subcode\":58}");
            }
            // The access token is "at-" plus the sdkuid sent, which checkedLoginReachesTheGame
            // compares against the UIN prop.
            String login = new JSONObject().put("server_time", System.currentTimeMillis() / 1000)
                    .put("access_token", "at-" + body.getString("sdkuid")).toString();
            // The claims expire 3600 s after now, so the fallback token stored by a first login is
            // still unexpired when a later login meets the check down.
            String claims = new JSONObject().put("exp", System.currentTimeMillis() / 1000 + 3600).toString();
            return LocalServer.Response.json(200, new JSONObject().put("code", 200)
                    .put("unisdk_login_json", base64(login)).put("fallback_token", "h." + base64(claims) + ".s").toString());
        });
        // The SDK props below must be set after the Game starts and before any login, since the
        // login reads them to build and sign its request.
        game = new Game();
        GamerInterface sdk = game.sdk();
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/gas");
        sdk.setPropStr("JF_LOG_KEY", KEY);
        sdk.setPropStr("JF_GAMEID", "g1");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String base64(String text) {
        // URL_SAFE with NO_WRAP gives one line without '+' or '/', matching the dot-separated
        // token's parts.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void checkedLoginReachesTheGame() throws Exception {
        // "0" is the onLoginDone value for a checked login; the token stored from the reply
        // becomes UNISDK_JF_ACCESS_TOKEN.
        assertEquals("0", game.login());
        assertEquals("at-" + game.sdk().getPropStr("UIN"), game.sdk().getPropStr("UNISDK_JF_ACCESS_TOKEN"));
        assertEquals("normal", game.sdk().getPropStr("LOGIN_MODE"));
        assertTrue(game.sdk().hasLogin());

        // with the check down, the fallback token stored by the first login lets the login go on (4)
        mode = "down";
        assertEquals("4", game.login());
    }

    @Test
    public void withoutLocalIpOnlyTheAddressIsLeftOut() throws Exception {
        // the game asks that no local address be sent; a channel's field holding a clock time is none
        game.sdk().setPropInt("DISABLE_UPLOAD_LOCAL_IP", 1);
        ((SdkBase) game.sdk()).getJfSauthChannelMap().put("login_time", "12:30:45");
        assertEquals("0", game.login());
        // The last request the server recorded is this login's uni_sauth body.
        JSONObject body = new JSONObject(server.requests().get(server.requests().size() - 1).text());
        assertFalse(body.has("ip"));
        assertEquals("12:30:45", body.optString("login_time"));
    }

    @Test
    public void refusedLoginFailsAndTellsTheUser() throws Exception {
        game.sdk().setPropStr("JF_LOG_KEY", "wrong-key");
        // The signature mismatch gives 401/1, which the game sees as "10" with no login kept.
        assertEquals("10", game.login());
        assertFalse(game.sdk().hasLogin());

        // the server's message in a dialog, whose closing reports the login cancelled
        game.sdk().setPropStr("JF_LOG_KEY", KEY);
        mode = "blocked";
        assertEquals("10", game.login());
        // The dialog is shown through the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("account blocked", shadowOf(dialog).getMessage().toString());
        // Closing the dialog posts the cancel to the script; idling the looper again delivers it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(LoginResultConstants.CANCEL), game.next("onLoginDone"));
    }
}
