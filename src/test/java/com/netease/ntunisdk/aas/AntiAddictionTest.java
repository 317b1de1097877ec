package com.netease.ntunisdk.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The netease channel starts the anti-addiction client on login; a minor's role is entered, timed and quit against
 * the AAS server, and the game hears the time left.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private AasServer aas;
    private Game game;
    private SdkBase sdk;

    @Before
    public void startGame() throws Exception {
        aas = new AasServer("aas-key");
        game = new Game();
        sdk = (SdkBase) game.sdk();
        sdk.setPropStr("JF_GAMEID", "g1");
        sdk.setPropStr("AAS_API_KEY", "aas-key");
        sdk.setPropStr("CHANNEL_AAS_HOST", aas.url());
        sdk.setPropStr("UIN", "minor1");
        sdk.ntLogin();
    }

    /** The client, a process-wide singleton, ends with the game: the next test's app starts its own. */
    @After
    public void stop() throws Exception {
        AntiAddiction.getInstance().onGameQuit();
        Game.awaitAntiAddictionRequests();
        aas.server.stop();
    }

    /** What the channel told the game by then; the main looper's clock runs along with the wait. */
    private JSONObject fromChannel(String methodId) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String[] call; (call = game.poll(100)) != null; ) {
                if (call[0].equals("onExtendFuncCall") && new JSONObject(call[1]).optString("methodId").equals(methodId)) {
                    return new JSONObject(call[1]);
                }
            }
        }
        throw new AssertionError("the game heard no " + methodId);
    }

    private LocalServer.Request request(String path) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (LocalServer.Request r : aas.server.requests()) {
                if (r.path.equals(path)) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + path);
    }

    private void enter(String sdkUid) {
        AntiAddiction.getInstance().roleEnter(sdk.getPropStr("CLIENT_LOGIN_SN"), 1, sdkUid, "r1", 7, "ad", "user1");
    }

    @Test
    public void unverifiedPlayerPlaysTrialTimeUntilItIsUp() throws Exception {
        aas.addAccount("guest1", -1, 3);
        enter("guest1");
        JSONObject left = fromChannel("onAASLeftTime");
        assertTrue(left.getBoolean("inGame"));
        assertEquals(3, left.getLong("leftTime"));
        JSONObject entered = new JSONObject(request("/client_enter").text());
        assertEquals("guest1", entered.getString("sdkuid"));
        assertEquals(sdk.getPropStr("CLIENT_LOGIN_SN"), entered.getString("client_login_sn"));

        // the rules dialog, the floating countdown with its realname link, and the countdown toast show
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNotNull(window(R.id.noah_game__aas_realname));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView toast = window(R.id.noah_game__aas_left_time).findViewById(R.id.noah_game__aas_left_time);
        assertEquals("今日游戏时间还剩1分钟", toast.getText().toString());

        // when the time is up the role quits with its online time, and the game hears that no time is left
        LocalServer.Request quit = request("/client_quit");
        assertEquals(GameEvent.QUIT_NO_TIME_LEFT, new JSONObject(quit.text()).getInt("quit_reason"));
        assertEquals(0, fromChannel("onAASLeftTime").getLong("leftTime"));
        assertTrue(aas.playedSeconds("guest1") >= 2);

        // the guide asks for realname; its verify button opens the channel's realname screen
        aasDialog(game.activity.getString(R.string.noah_game__aas_realname_verify_optional_msg))
                .findViewById(R.id.noah_game__aas_confirm).performClick();
        assertFalse(fromChannel("showRealName").getBoolean("force"));
    }

    /** The client's dialog with that message, once shown (mpay's login shows its own); the main looper runs along. */
    private static Dialog aasDialog(String message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.noah_game__aas_alert_message);
                if (text != null && text.getText().toString().equals(message)) {
                    return dialog;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog saying " + message);
    }

    /** The last window holding a view of that id: the countdown float, the toast. */
    private View window(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.activity.getWindowManager());
        View found = null;
        for (View view : windows.getViews()) {
            if (view.findViewById(id) != null) {
                found = view;
            }
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void boundAccountTakesOverTheSession() throws Exception {
        aas.addAccount("minor1", 2, 600);
        aas.addAccount("minor2", 3, 600);
        enter("minor1");
        assertEquals(600, fromChannel("onAASLeftTime").getLong("leftTime"));
        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        JSONObject status = fromChannel("queryAASLeftTime").getJSONObject("result");
        assertTrue(status.getLong("leftTime") > 590);
        assertTrue(status.getBoolean("isRealname"));

        // a guest binds another account: the session quits (reason 4) and the role enters again as that account
        AntiAddiction.getInstance().syncGameRoleStatusOnBind("minor2", true, 2, "ad", "user2");
        assertEquals(4, new JSONObject(request("/client_quit").text()).getInt("quit_reason"));
        assertEquals(600, fromChannel("onAASLeftTime").getLong("leftTime"));
        assertTrue(aas.server.requests().stream().anyMatch(r -> r.path.equals("/client_enter") && r.text().contains("minor2")));
    }

    @Test
    public void countdownFloatPlacedAtTheBottomRightKeepsItsOffsetsInward() throws Exception {
        aas.addAccount("guest1", -1, 600);
        enter("guest1");
        assertEquals(600, fromChannel("onAASLeftTime").getLong("leftTime"));
        shadowOf(Looper.getMainLooper()).idle();
        View floating = window(R.id.noah_game__aas_realname);

        // the game puts the float at the right and bottom edges, 20 and 30 px in from them
        AntiAddiction.getInstance().updateAasCountdownPosition(3, 3, 20, 30);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        assertEquals(20, params.x);
        assertEquals(30, params.y);
    }

    @Test
    public void sessionLeftOpenIsClosedAtTheNextStart() throws Exception {
        AntiAddiction.getInstance().onGameQuit();
        GameEvent timing = new GameEvent(EventType.TIMING, "udid", "minor1", "netease", "sn0", "ad", "user1");
        timing.setRoleEnterSN("enter0");
        timing.setOnlineTime(42);
        ArrayList<GameEvent> left = new ArrayList<>();
        left.add(timing);
        GameEventStore.saveEvents(left);
        sdk.ntLogin();
        JSONObject quit = new JSONObject(request("/client_quit").text());
        assertEquals("enter0", quit.getString("role_enter_sn"));
        assertEquals(42, quit.getLong("online_time"));
        assertEquals(GameEvent.QUIT_LAST, quit.getInt("quit_reason"));
    }

    @Test
    public void adultIsNotUnderAntiAddiction() throws Exception {
        aas.addAccount("adult1", 4, 0);
        enter("adult1");
        JSONObject left = fromChannel("onAASLeftTime");
        assertFalse(left.getBoolean("inGame"));

        sdk.ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        assertFalse(fromChannel("queryAASLeftTime").has("result"));
    }

    @Test
    public void realnameCheckOfAnUnverifiedAccountAsksForRealname() throws Exception {
        sdk.ntExtendFunc("{\"methodId\":\"checkRealnameWithSn\",\"sdkUid\":\"nobody\",\"roleId\":\"r1\"}");
        assertEquals("nobody", new JSONObject(request("/check_enter").text()).getString("sdkuid"));
        // the login-limit dialog is kept aside while the channel's realname screen opens
        JSONObject realname = fromChannel("showRealName");
        assertFalse(realname.getBoolean("force"));
        aasDialog("实名认证后才能进入游戏");

        // verified, the channel tells the client, which syncs the account's status
        sdk.ntExtendFunc("{\"methodId\":\"updateRealnameStatus\",\"sdkUid\":\"nobody\",\"platform\":\"ad\",\"isFromRealnameVerify\":true,\"hasRealNameSet\":true}");
        LocalServer.Request query = request("/client_query_aas");
        assertEquals("nobody", query.params.get("sdkuid"));
        assertEquals("ad", query.params.get("platform"));
    }

    @Test
    public void hiddenLimitDialogIsDismissedByTheRealnameCheck() throws Exception {
        sdk.ntExtendFunc("{\"methodId\":\"checkRealnameWithSn\",\"sdkUid\":\"nobody\",\"roleId\":\"r1\"}");
        fromChannel("showRealName");
        Dialog limit = aasDialog("实名认证后才能进入游戏");
        AntiAddiction.getInstance().checkRealnameStatus("nobody", "ad", null);
        assertTrue(shadowOf(limit).hasBeenDismissed());
    }

    @Test
    public void badSignatureStopsTheSession() throws Exception {
        aas.addAccount("minor1", 2, 600);
        AntiAddiction.getInstance().getConfig().apiKey = "wrong";
        enter("minor1");
        assertEquals(1, fromChannel("onError").getInt("code"));
    }
}
