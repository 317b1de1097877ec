package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.netease.ntunisdk.NeteaseLogin.click;
import static com.netease.ntunisdk.NeteaseLogin.entrance;
import static com.netease.ntunisdk.NeteaseLogin.find;
import static com.netease.ntunisdk.NeteaseLogin.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.ntunisdk.base.Game;

import localserver.MpayServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The netease channel as the game's login channel: the game's login opens mpay's login screen, which logs in against
 * the stand-in account server and reports to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkNeteaseTest {
    private MpayServer server;
    private Game game;

    @Before
    public void start() throws Exception {
        server = new MpayServer();
        ServerAddress.setApiPrefix(server.url());
        // the guest login asks for the storage permission (to find a saved guest picture); the user has granted it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        game = new Game();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void guestLoginOnTheLoginScreenReachesTheGame() throws Exception {
        assertEquals("netease", game.sdk().getChannel());
        Activity page = openLoginScreen();

        // the server's two entrances, and the agreement box
        assertNotNull(find(page.getWindow().getDecorView(), "Guest"));
        assertNotNull(find(page.getWindow().getDecorView(), "Mobile"));
        click(page.findViewById(R.id.netease_mpay__rule_unselected));
        click(entrance(page, "Guest"));

        assertEquals("0", await("onLoginDone"));
        MpayServer.User guest = server.users.values().iterator().next();
        assertEquals(2, guest.loginType);
        assertEquals(guest.id, game.sdk().getPropStr("UIN"));
        assertEquals(guest.token, game.sdk().getPropStr("SESSION"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closingTheLoginScreenCancelsTheLogin() throws Exception {
        Activity page = openLoginScreen();
        page.onBackPressed();
        assertEquals("2", await("onLoginDone"));
        assertTrue(page.isFinishing());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void logoutDropsTheSessionHereAndAtTheServer() throws Exception {
        MpayServer.User guest = guestLogin();
        ((SdkNetease) game.sdk()).logout();
        JSONObject event = new JSONObject(await("onExtendFuncCall"));
        assertEquals("onLogout", event.getString("methodId"));
        assertFalse(event.getBoolean("switchAccount"));
        assertEquals("", game.sdk().getPropStr("UIN"));
        for (int i = 0; i < 100 && guest.token != null; i++) {
            idle();
        }
        assertNull("the server still holds the token", guest.token);
    }

    @Test
    public void userCentreShowsTheAccountAndSwitchesIt() throws Exception {
        MpayServer.User guest = guestLogin();
        ((SdkNetease) game.sdk()).ntOpenManager();
        Intent centre = started();
        assertEquals(MpayUserCenterActivity.class.getName(), centre.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MpayUserCenterActivity.class, centre).setup().get();
        idle();
        // the server gives no nickname: the account shows as its id, with the guest's warning
        assertEquals(guest.id, ((TextView) page.findViewById(R.id.netease_mpay__login_center_username)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.netease_mpay__user_center_guest_warn).getVisibility());

        // switching closes the centre and opens the login screen, which logs the account out first
        click(page.findViewById(R.id.netease_mpay__switch_account));
        assertTrue(page.isFinishing());
        Intent screen = shadowOf(page).getNextStartedActivity();
        assertEquals(MpayLoginActivity.class.getName(), screen.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(MpayLoginActivity.class, screen).setup().get();
        JSONObject event = new JSONObject(await("onExtendFuncCall"));
        assertEquals("onLogout", event.getString("methodId"));
        assertEquals("", game.sdk().getPropStr("UIN"));
        idle();

        // the screen offers the saved account, whose token went with the switch: a guest has to log in again
        click(login.findViewById(R.id.netease_mpay__login));
        // (the page says the login expired, in mpay's own toast)
        assertNull(game.poll(0));
        assertFalse(login.isFinishing());
        click(login.findViewById(R.id.netease_mpay__login_with_other));
        click(login.findViewById(R.id.netease_mpay__rule_unselected));
        click(entrance(login, "Guest"));
        assertEquals("0", await("onLoginDone"));
        assertEquals(guest.id, game.sdk().getPropStr("UIN"));
        assertEquals(1, server.users.size());
    }

    @Test
    public void userTicketOnceLoggedIn() throws Exception {
        game.sdk().ntExtendFunc("{\"methodId\":\"getUserTicket\"}");
        assertEquals(12, new JSONObject(await("onExtendFuncCall")).getInt("errCode"));

        // the account server's ticket of the logged-in account (its token) for the product
        MpayServer.User guest = guestLogin();
        game.sdk().ntExtendFunc("{\"methodId\":\"getUserTicket\",\"pid\":\"p1\"}");
        JSONObject reply = new JSONObject(await("onExtendFuncCall"));
        assertEquals(0, reply.getInt("errCode"));
        assertEquals(MpayServer.ursTicket(guest, "p1"), reply.getString("ticket"));
    }

    /** A guest login on the login screen, as the first test does; the server's guest. */
    private MpayServer.User guestLogin() throws Exception {
        Activity page = openLoginScreen();
        click(page.findViewById(R.id.netease_mpay__rule_unselected));
        click(entrance(page, "Guest"));
        assertEquals("0", await("onLoginDone"));
        return server.users.get(game.sdk().getPropStr("UIN"));
    }

    /** The next activity the game's activity started (within 5 s). */
    private Intent started() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(game.activity).getNextStartedActivity();
        }
        assertNotNull("nothing started", next);
        return next;
    }

    /** The game logs in: the login screen opens, once mpay has its config from the server. */
    private Activity openLoginScreen() throws Exception {
        game.sdk().ntLogin();
        Intent screen = started();
        assertEquals(MpayLoginActivity.class.getName(), screen.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, screen).setup().get();
        idle();
        String[] early = game.poll(0);
        assertNull("the screen closed at once: " + (early == null ? "" : early[0] + " " + early[1]), early);
        return page;
    }

    private String await(String function) throws InterruptedException {
        return NeteaseLogin.await(game, function);
    }
}
