package com.netease.ntunisdk.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.view.Screens;
import com.netease.ntunisdk.base.Game;
import com.netease.ntunisdk.base.SdkBase;

import localserver.AasServer;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's role of a minor under anti-addiction, from the game's start and its login: the role login enters the
 * role, which is timed until its time is up; a new login and the game's exit quit it. The netease channel hands it to
 * the SDK's client, or to mpay's local engine when mpay's login config rolls back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAASTest {
    private AasServer aas;
    private Screens screens;
    private Game game;
    private SdkBase sdk;

    @Before
    public void startGame() throws Exception {
        // mpay's local engine signs with the game id as its key
        aas = new AasServer("dhxy");
        screens = new Screens();
        game = screens.game;
        sdk = (SdkBase) game.sdk();
        sdk.setPropStr("AAS_API_KEY", "dhxy");
        sdk.setPropStr("CHANNEL_AAS_HOST", aas.url());
    }

    @After
    public void stop() throws Exception {
        Game.awaitAntiAddictionRequests();
        screens.stop();
        aas.server.stop();
    }

    @Test
    public void minorsRoleIsTimedUntilItsTimeIsUpAndQuitsAtTheNextLoginAndTheExit() throws Exception {
        String uid = playUntilTheTimeIsUp();
        // time is up: the game hears that none is left and the client's logout, and the client says so
        assertEquals(0, heard("onAASLeftTime").getLong("leftTime"));
        assertEquals("channel_aas", heard("onLogout").getString("channel"));
        shown(game.activity.getString(com.netease.ntunisdk.aas.R.string.noah_game__aas_force_quit_msg));
        quitAtTheNextLoginAndTheExit(uid);
    }

    @Test
    public void mpaysLocalEngineTimesTheRoleOnceTheLoginConfigRollsBackToIt() throws Exception {
        screens.server.aasRollback = true;
        // the local engine's status: its default environment
        screens.server.aasStatus = 0;
        String uid = playUntilTheTimeIsUp();
        // mpay's query of the time left answers the local engine's
        assertTrue(new JSONObject(AASProxy.getInstance().queryAASLeftTime()).getLong("leftTime") <= 8);
        // the countdown shows the minutes left
        shown("今日游戏时间还剩1分钟");
        // time is up: the game hears that none is left and mpay's logout (the netease channel's), and the engine says so
        assertEquals(0, heard("onAASLeftTime").getLong("leftTime"));
        assertEquals("netease", heard("onLogout").getString("channel"));
        shown(game.activity.getString(com.netease.mpay.R.string.netease_mpay__anti_addiction_force_quit_msg));
        quitAtTheNextLoginAndTheExit(uid);
    }

    /**
     * The game logs in, a minor who sets the real name at the login, and its role, with 8 seconds left today, logs in:
     * /client_enter carries the role and the game hears the time left.
     */
    private String playUntilTheTimeIsUp() throws Exception {
        screens.server.realnameAtLogin = true;
        screens.enterFromTheList("Guest");
        screens.type(com.netease.mpay.R.id.netease_mpay__realname_name, "李四");
        screens.type(com.netease.mpay.R.id.netease_mpay__realname_id, "110101201503074510");
        screens.click(com.netease.mpay.R.id.netease_mpay__realname_positive);
        screens.click("确定");
        assertEquals("0", screens.await("onLoginDone"));
        String uid = sdk.getPropStr("UIN");
        aas.addAccount(uid, 2, 8);
        roleLogin();
        JSONObject entered = new JSONObject(request("/client_enter", 0).text());
        assertEquals("r1", entered.getString("roleid"));
        assertEquals(7, entered.getInt("hostid"));
        assertEquals(42, entered.getInt("aid"));
        assertEquals(uid, entered.getString("sdkuid"));
        JSONObject left = heard("onAASLeftTime");
        assertEquals(8, left.getLong("leftTime"));
        assertEquals("channel_aas", left.getString("channel"));
        return uid;
    }

    /** The game's login with the saved account, or again as the guest once logged out. */
    private void login() throws Exception {
        screens.openLogin();
        View saved = screens.view(com.netease.mpay.R.id.netease_mpay__login);
        if (saved == null) {
            screens.click(com.netease.mpay.R.id.netease_mpay__rule_unselected);
            saved = screens.entrance("Guest");
        }
        screens.click(saved);
        assertEquals("0", screens.await("onLoginDone"));
    }

    /**
     * A new day: the game logs in and its role logs in again; a new login quits it (5), and so does the game's exit
     * once it has logged in again (6).
     */
    private void quitAtTheNextLoginAndTheExit(String uid) throws Exception {
        aas.addAccount(uid, 2, 600);
        login();
        roleLogin();
        assertEquals(600, heard("onAASLeftTime").getLong("leftTime"));
        login();
        assertEquals(5, new JSONObject(request("/client_quit", 1).text()).getInt("quit_reason"));
        roleLogin();
        assertEquals(600, heard("onAASLeftTime").getLong("leftTime"));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game.activity);
        assertEquals(6, new JSONObject(request("/client_quit", 2).text()).getInt("quit_reason"));
    }

    /** The game's role login: its role in the UniSDK's properties. */
    private void roleLogin() {
        sdk.setPropStr("USERINFO_UID", "r1");
        sdk.setPropStr("USERINFO_NAME", "hero");
        sdk.setPropStr("USERINFO_HOSTID", "7");
        sdk.setPropStr("USERINFO_AID", "42");
        sdk.ntGameLoginSuccess();
    }

    /** What the game heard next from the channels, which must be that method's (within 15 s; the app runs along). */
    private JSONObject heard(String methodId) throws Exception {
        for (int i = 0; i < 150; i++) {
            String[] call = game.poll(0);
            if (call != null) {
                assertEquals("onExtendFuncCall", call[0]);
                assertEquals(methodId, new JSONObject(call[1]).getString("methodId"));
                return new JSONObject(call[1]);
            }
            idle();
        }
        throw new AssertionError("the game heard no " + methodId);
    }

    /** The AAS server's request of that path, the index-th, once sent. */
    private LocalServer.Request request(String path, int index) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<LocalServer.Request> sent = new ArrayList<>();
            for (LocalServer.Request r : aas.server.requests()) {
                if (r.path.equals(path)) {
                    sent.add(r);
                }
            }
            if (sent.size() > index) {
                return sent.get(index);
            }
            idle();
        }
        throw new AssertionError("no " + path + " " + index);
    }

    /** The text, once the player sees it (within 20 s; the app runs along). */
    private void shown(String text) throws InterruptedException {
        for (int i = 0; i < 100 && screens.text(text) == null; i++) {
            idle();
        }
        assertNotNull(text, screens.text(text));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }
}
