/*
 * Tests the startGLFaceDetect extend function on a build whose login class is SdkExtend, against a
 * FaceServer that answers the face service, the NOS upload and GAS3. setUp points the static URLs
 * at that server before it creates the game, then sets the log key and the game id. Each test
 * calls through the call helper and reads one onExtendFuncCall reply at a time. A passed check
 * gives status 0 and a token the server verified. Refusing the camera gives status 3 with code
 * 1401. Bad input or state stops the check before any screen opens, with its own status.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.glfacedetect.FaceScreens;
import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.gl_face_detect.Consts;

import localserver.FaceServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test gets a fresh server, game and SDK from setUp, and tearDown stops the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkGlFaceDetectTest {
    /**
     * The server and the JF_LOG_KEY prop get the same key; setting the prop to a different key
     * later gives status 13.
     */
    private static final String LOG_KEY = "face-test-log-key";
    private static final String PERSON = "\"realname\":\"张三\",\"idNum\":\"110101199003074514\"";

    private FaceServer server;
    private Game game;
    private GamerInterface sdk;

    @Before
    public void setUp() throws Exception {
        server = new FaceServer(LOG_KEY);
        // Both are static fields, so they are set before the game is built, and each test sets
        // them again with its own server's URL.
        Consts.SERVER_URL = server.url();
        WanAccelerator.uploadServer = server.url() + "/nos";
        // the face check of a third-party login channel's build: the netease channel answers it itself
        game = new Game("com.netease.ntunisdk.SdkExtend");
        sdk = game.sdk();
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/gas3");
        sdk.setPropStr("JF_LOG_KEY", LOG_KEY);
        sdk.setPropStr("JF_GAMEID", "g1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * fields must start with a comma, because they are appended after the methodId pair inside the
     * braces; an empty string sends only the method id.
     */
    private void call(String fields) {
        sdk.ntExtendFunc("{\"methodId\":\"startGLFaceDetect\"" + fields + "}");
    }

    private void login() throws Exception {
        sdk.ntLogin();
        // "0" from onLoginDone is a successful login; the face check needs one, and a call made
        // before login gets status 4.
        assertEquals("0", game.next("onLoginDone"));
    }

    private JSONObject reply() throws Exception {
        return new JSONObject(game.next("onExtendFuncCall"));
    }

    @Test
    public void startGLFaceDetectPassesTheFaceCheck() throws Exception {
        login();
        call("," + PERSON);
        SDKEntryActivity entry = FaceScreens.entry(game.activity, server.url());
        // The check is driven to a pass on the screens, and only then is the game's reply read.
        FaceScreens.passFaceCheck(entry, FaceScreens.face(entry, true));
        JSONObject reply = reply();
        assertEquals("startGLFaceDetect", reply.getString("methodId"));
        assertEquals(0, reply.getInt("status"));
        // The returned token must be one the server recorded as verified, and a successful reply
        // has no face_detect_code.
        assertTrue(server.verified.contains(reply.getString("token")));
        assertFalse(reply.has("face_detect_code"));
    }

    @Test
    public void refusingTheCameraEndsTheCheckWithItsCode() throws Exception {
        login();
        call("," + PERSON);
        SDKEntryActivity entry = FaceScreens.entry(game.activity, server.url());
        FaceDetectActivity face = FaceScreens.face(entry, false);
        // Cancelling the latest dialog refuses the camera, and finishing both screens sends the
        // reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        FaceScreens.finish(face, entry);
        JSONObject reply = reply();
        assertEquals(3, reply.getInt("status"));
        assertEquals(1401, reply.getInt("face_detect_code"));
        // The token of a refused check is not among the verified ones.
        assertFalse(server.verified.contains(reply.getString("token")));
    }

    @Test
    public void startGLFaceDetectStopsBeforeTheScreens() throws Exception {
        // No login has happened yet, so the call stops with status 4.
        call("," + PERSON);
        assertEquals(4, reply().getInt("status"));
        login();
        // An empty realname gives status 11.
        call(",\"realname\":\"\"");
        assertEquals(11, reply().getInt("status"));
        // This idNum differs from PERSON's only in its last digit and gives status 12.
        call(",\"realname\":\"张三\",\"idNum\":\"110101199003074515\"");
        assertEquals(12, reply().getInt("status"));
        // A log key that differs from the server's gives status 13.
        sdk.setPropStr("JF_LOG_KEY", "another-key");
        call("," + PERSON);
        assertEquals(13, reply().getInt("status"));
        // With no access token and disableRealnameMatch set, the call gives status 2.
        sdk.setPropStr("UNISDK_JF_ACCESS_TOKEN", null);
        call("," + PERSON + ",\"disableRealnameMatch\":true");
        assertEquals(2, reply().getInt("status"));
    }
}
