/*
 * Drives the netease channel's extend-function calls through ntExtendFunc and reads each answer
 * from the next onExtendFuncCall that the game hears. Local servers stand in for the face check,
 * the game server's login check, phone binding and anti-addiction, and the account server's user
 * records are changed between calls. Most tests log in first, because several calls answer
 * differently before login. Screens that a call opens are built from the intents the game's
 * activity started and are driven by hand.
 */
package com.netease.ntunisdk.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.glfacedetect.FaceScreens;
import com.netease.glfacedetect.R;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.ntunisdk.NeteaseLogin;
import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.SdkBase;

import localserver.AasServer;
import localserver.BindMobileServer;
import localserver.FaceServer;
import localserver.LocalServer;
import localserver.MpayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The netease channel's own calls beyond login, as the game makes them once it has started. */
@RunWith(RobolectricTestRunner.class)
public class NeteaseCallsTest {
    /**
     * This is a JSON fragment without braces, spliced after a comma into requests. The face screen
     * shows its name 张三 as *三.
     */
    private static final String PERSON = "\"realname\":\"张三\",\"idNum\":\"110101199003074514\"";

    private MpayServer server;
    private FaceServer faces;
    private Game game;

    @Before
    public void start() throws Exception {
        // The account server is taken from NeteaseLogin. The face server is hooked into it, and
        // NOS uploads go to the face server's /nos path.
        server = NeteaseLogin.server();
        faces = new FaceServer("unused");
        server.faces = faces;
        WanAccelerator.uploadServer = faces.url() + "/nos";
        game = new Game();
    }

    @After
    public void stop() {
        // Only the face server is stopped here. The other test-local servers are stopped in the
        // tests that create them.
        faces.stop();
    }

    /**
     * Sends {"methodId":"…"} with fields spliced in, so fields must be empty or start with a
     * comma. For example, call("realnameVerify", "") sends {"methodId":"realnameVerify"}. It then
     * waits for the next onExtendFuncCall and parses it.
     */
    private JSONObject call(String methodId, String fields) throws Exception {
        game.sdk().ntExtendFunc("{\"methodId\":\"" + methodId + "\"" + fields + "}");
        return new JSONObject(NeteaseLogin.await(game, "onExtendFuncCall"));
    }

    /** The game logs in as a guest; the login screen it opened is behind it. */
    private void login() throws Exception {
        assertEquals("0", game.login());
        // Each call removes one recorded start, so the empty loop drains them. The login screen
        // then cannot be mistaken for a screen opened later.
        while (shadowOf(game.activity).getNextStartedActivityForResult() != null) {
        }
    }

    private MpayServer.User user() {
        // After login, UIN holds the account id under which the account server keeps the user.
        return server.users.get(game.sdk().getPropStr("UIN"));
    }

    @Test
    public void startGLFaceDetectPassesTheFaceCheckThroughMpay() throws Exception {
        login();
        // This goes through ntExtendFunc rather than call, because the answer only comes after the
        // face screens are passed, and call would block first.
        game.sdk().ntExtendFunc("{\"methodId\":\"startGLFaceDetect\"," + PERSON + "}");
        SDKEntryActivity entry = FaceScreens.entry(game.activity, faces.url());
        assertEquals("*三", ((TextView) entry.findViewById(R.id.tv_name)).getText().toString());
        // Passes the check with an accepted face. The token in the reply must then be one the face
        // server verified.
        FaceScreens.passFaceCheck(entry, FaceScreens.face(entry, true));
        JSONObject reply = new JSONObject(NeteaseLogin.await(game, "onExtendFuncCall"));
        assertEquals("startGLFaceDetect", reply.getString("methodId"));
        assertEquals(0, reply.getInt("status"));
        assertTrue(faces.verified.contains(reply.getString("token")));
    }

    @Test
    public void realnameVerifyChecksTheAccountsOwnName() throws Exception {
        login();
        // an account that has not set its real name cannot be checked
        assertEquals(2, call("realnameVerify", "").getInt("status"));
        user().realname = "李四";
        user().idNum = "11010519491231002X";
        // user() is looked up again on each line, so both fields land on the same account record.
        game.sdk().ntExtendFunc("{\"methodId\":\"realnameVerify\"}");
        SDKEntryActivity entry = FaceScreens.entry(game.activity, faces.url());
        assertEquals("*四", ((TextView) entry.findViewById(R.id.tv_name)).getText().toString());
        // the player leaves the check
        entry.findViewById(R.id.iv_close).performClick();
        // Closing the check gives status 3 with a face_detect_code, and the token is not among the
        // verified ones.
        FaceScreens.finish(entry, game.activity);
        JSONObject reply = new JSONObject(NeteaseLogin.await(game, "onExtendFuncCall"));
        assertEquals(3, reply.getInt("status"));
        assertTrue(reply.has("face_detect_code"));
        assertFalse(faces.verified.contains(reply.getString("token")));
    }

    @Test
    public void faceCheckStopsBeforeTheScreens() throws Exception {
        // Status 4 before any login.
        assertEquals(4, call("startGLFaceDetect", "," + PERSON).getInt("status"));
        login();
        // Status 11 once logged in but with an empty name.
        assertEquals(11, call("startGLFaceDetect", ",\"realname\":\"\"").getInt("status"));
        // a name and an id number that do not agree: the account server gives no face token
        assertEquals(2, call("startGLFaceDetect", ",\"realname\":\"张三\",\"idNum\":\"110101199003074515\"").getInt("status"));
    }

    @Test
    public void quickAuthenticateUserLogsInOnTheLoginScreen() throws Exception {
        // Login through quickAuthenticateUser leaves SESSION equal to the account server's token
        // for the user.
        assertEquals("0", NeteaseLogin.login(game, () -> game.sdk().ntExtendFunc("{\"methodId\":\"quickAuthenticateUser\"}")));
        assertEquals(user().token, game.sdk().getPropStr("SESSION"));
    }

    @Test
    public void roleBindLoginLogsInOnTheRoleBindScreen() throws Exception {
        assertEquals("0", NeteaseLogin.login(game, () -> game.sdk().ntExtendFunc("{\"methodId\":\"roleBindLogin\"}")));
        assertEquals(user().token, game.sdk().getPropStr("SESSION"));
    }

    @Test
    public void showRealnameDialogOpensTheRealnamePage() throws Exception {
        login();
        game.sdk().ntExtendFunc("{\"methodId\":\"showRealnameDialog\"}");
        // The real-name page is built from the intent the call started.
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, started()).setup().get();
        NeteaseLogin.idle();
        assertTrue(page.findViewById(com.netease.mpay.R.id.netease_mpay__realname_name).isShown());
        // the player leaves it: not set
        page.onBackPressed();
        // Leaving the page by back answers status 1.
        assertEquals(1, new JSONObject(NeteaseLogin.await(game, "onExtendFuncCall")).getInt("status"));
        // an account whose real name is set (at the account server): no page
        user().realnameVerified = true;
        // A user already verified at the account server gets status 0 with no page opened.
        assertEquals(0, call("showRealnameDialog", "").getInt("status"));
    }

    @Test
    public void thirdPartyCredentialsNeedTheSignInsApp() throws Exception {
        // Login type 9 answers errCode 1 with NOT_INSTALLED, because its app is absent. Type 2
        // answers TYPE_NOT_SUPPORT.
        JSONObject reply = call("getThirdPartyCredentials", ",\"loginType\":9");
        assertEquals(1, reply.getInt("errCode"));
        assertEquals("NOT_INSTALLED", reply.getString("errMsg"));
        assertEquals("TYPE_NOT_SUPPORT", call("getThirdPartyCredentials", ",\"loginType\":2").getString("errMsg"));
    }

    @Test
    public void loginEndsAfterThePhoneGuide() throws Exception {
        BindMobileServer bindMobile = new BindMobileServer();
        // the game server's login check, which hands the UniSDK the account and the login SDK's login data
        LocalServer gas = new LocalServer().on("/gas/uni_sauth", r -> {
            // Reads sdkuid from the request body and returns it as username, Base64-encoded as
            // UTF-8 without line breaks, beside an empty chl_sdk_json.
            String checked = new JSONObject().put("username", new JSONObject(r.text()).getString("sdkuid")).put("chl_sdk_json", "{}").toString();
            return LocalServer.Response.json(200, new JSONObject().put("code", 200).put("unisdk_login_json",
                    Base64.encodeToString(checked.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString());
        });
        try {
            game.sdk().setPropStr("UNISDK_JF_GAS3_URL", gas.url() + "/gas");
            game.sdk().setPropStr("JF_LOG_KEY", "log-key");
            game.sdk().setPropStr("CHANNEL_BIND_MOBILE_HOST", bindMobile.url());
            ((SdkBase) game.sdk()).getSdkInstMap().get("netease_bind_mobile").init(code -> assertEquals(0, code));
            // Guide type 2 makes the login's end open the force guide. The finally block restores
            // 1 so later logins see no force guide.
            server.mobileGuideType = 2;
            // a guest has no phone: the account server's force guide, which the player closes; the login fails
            NeteaseLogin.enter(game, game.sdk()::ntLogin);
            guide().onBackPressed();
            // A login whose force guide is closed ends with code "10".
            assertEquals("10", NeteaseLogin.loginDone(game));

            // the next login's guide page links the phone, then ends the flow (its script's finish(0))
            NeteaseLogin.enter(game, game.sdk()::ntLogin);
            android.webkit.WebView page = guide().findViewById(com.netease.mobile.link.R.id.mobile_link__web);
            // The page's script object is registered as mobileLink. Its finish(0) is called by
            // reflection, just as the page's script would call it, and setAccessible lets the
            // method be invoked through its class.
            Object script = shadowOf(page).getJavascriptInterface("mobileLink");
            java.lang.reflect.Method finish = script.getClass().getMethod("finish", int.class);
            finish.setAccessible(true);
            finish.invoke(script, 0);
            assertEquals("0", NeteaseLogin.loginDone(game));
        } finally {
            server.mobileGuideType = 1;
            gas.stop();
            bindMobile.stop();
        }
    }

    @Test
    public void mpaysAntiAddictionStartsWithTheApp() throws Exception {
        AasServer aas = new AasServer("dhxy");
        try {
            game.sdk().setPropStr("CHANNEL_AAS_HOST", aas.url());
            login();
            // The account gets 3600 seconds at level 1 on the anti-addiction server.
            aas.addAccount(user().id, 1, 3600);
            // the account server's rollback to mpay's own engine, and the game's role entering (which the channel does
            // not hand to mpay's engine)
            AASProxy.getInstance().setAasRollback();
            AASProxy.getInstance().roleEnter("dhxy", 1, user().id, "role1", 10, "sn1", "netease");
            JSONObject event;
            // Answers are skipped until one carries inGame, which must be the onAASLeftTime of the
            // entered role.
            do {
                event = new JSONObject(NeteaseLogin.await(game, "onExtendFuncCall"));
            } while (!event.has("inGame"));
            assertEquals("onAASLeftTime", event.getString("methodId"));
            assertEquals(3600, event.getLong("leftTime"));
        } finally {
            // Pending anti-addiction requests are awaited before the server stops, so none of them
            // is left to hit a closed port.
            Game.awaitAntiAddictionRequests();
            aas.server.stop();
        }
    }

    /** The phone flow that the login's end opened, showing the account server's guide page. */
    private MobileLinkActivity guide() throws Exception {
        // Builds the phone flow from the started intent. It then waits until the flow's navigator
        // shows the web page fragment that holds the guide.
        MobileLinkActivity flow = Robolectric.buildActivity(MobileLinkActivity.class, started()).setup().get();
        FaceScreens.waitFor(() -> flow.navigator.current() instanceof com.netease.mobile.link.WebPageFragment);
        return flow;
    }

    /** The next screen the game's activity started (5 s at most). */
    private Intent started() throws InterruptedException {
        // Polls up to 100 times, running the app between polls. It returns null if no screen was
        // started.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            NeteaseLogin.idle();
            intent = shadowOf(game.activity).getNextStartedActivity();
        }
        return intent;
    }
}
