package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;


import com.netease.mpay.R;
import com.netease.mpay.view.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Base64;

/** The game's login calls beyond the login screen: credentials only, the app's other links, the cloud game's login. */
@RunWith(RobolectricTestRunner.class)
public class GameRoutesTest {
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    @After
    public void stop() {
        screens.stop();
    }

    private JSONObject call(String json) throws Exception {
        screens.game.sdk().ntExtendFunc(json);
        screens.settle();
        return new JSONObject(screens.await("onExtendFuncCall"));
    }

    @Test
    public void battleNetCredentialsOnceTheGameHasInitialisedBattleNet() throws Exception {
        String credentials = "{\"methodId\":\"getThirdPartyCredentials\",\"loginType\":18}";
        assertEquals("NOT_INITIALIZED", call(credentials).getString("errMsg"));

        screens.game.sdk().ntExtendFunc("{\"methodId\":\"initBattleNet\",\"config\":\"0\"}");
        // the credentials page opens now; without a login there is no Battle.net account to renew
        assertEquals("USER_NOT_LOGIN", call(credentials).getString("errMsg"));
        assertEquals("BattleNetGetCredentialsActivity", screens.opened.get(screens.opened.size() - 1));
    }

    @Test
    public void theDaShenAppsLinksLogTheGameIn() throws Exception {
        screens.server.entrances.add(24);
        screens.game.sdk().ntLogin();
        screens.settle();
        // a link that names the DaShen app where it is not installed
        screens.link("https://mpay.dhxy.example/x/login/dashen?action=startlogin");
        screens.settle();
        assertNotNull(screens.waitFor("Login err dashen not installed"));

        // the DaShen app, which takes the game's codes by its link
        ComponentName daShen = new ComponentName("com.netease.gl", "com.netease.gl.AuthLogin");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(daShen);
        IntentFilter codes = new IntentFilter(Intent.ACTION_VIEW);
        codes.addCategory(Intent.CATEGORY_DEFAULT);
        codes.addDataScheme("neteaseglauthlogin");
        codes.addDataAuthority("applinks", null);
        packages.addIntentFilterForActivity(daShen, codes);

        // the player starts the login in the DaShen app: the game sends it a code from the account server
        screens.link("https://mpay.dhxy.example/x/login/dashen?action=startlogin");
        screens.settle();
        screens.top().onWindowFocusChanged(true);
        screens.settle();
        Uri sent = Uri.parse(screens.opened.get(screens.opened.size() - 1));
        assertEquals("authlogin", sent.getQueryParameter("action"));
        assertEquals("dhxy", sent.getQueryParameter("from"));

        // the player confirms it there for their DaShen account, and the app's link comes back
        screens.server.daShenConfirm(sent.getQueryParameter("code"), "player-1");
        screens.link("https://mpay.dhxy.example/x/login/dashen?action=finishlogin&code=1");
        screens.wait(Duration.ofSeconds(1));
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(24, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    /** A web page asks the game for an account: the game's link carries the page's login code; its scan address. */
    private String h5Link() throws Exception {
        String code = screens.server.h5Link();
        screens.link("https://mpay.dhxy.example/x/unisdk/login/game_auth?data=" + Base64.getUrlEncoder().encodeToString(code.getBytes("UTF-8")));
        screens.settle();
        assertEquals("ScanCodeLoginActivity", screens.opened.get(screens.opened.size() - 1));
        return code;
    }

    @Test
    public void theH5LinkLogsThePageAndTheGameInWithThePickedAccount() throws Exception {
        screens.guestLogin();
        String guest = screens.game.sdk().getPropStr("UIN");
        String code = h5Link();
        // the user picks the saved account: the page goes on with it, and the game hears its login
        screens.click(R.id.netease_mpay__login);
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
        assertEquals(guest, screens.server.h5Codes.get(Uri.parse(code).getQueryParameter("uuid")));
    }

    @Test
    public void theH5LinkOnANewDeviceLogsInOnThePagesLoginScreen() throws Exception {
        // a new device: the game's login screen reads the login rules, the user leaves it (the game hears that)
        screens.openLogin();
        screens.top().onBackPressed();
        screens.settle();
        screens.await("onLoginDone");
        String code = h5Link();
        // no account to pick: the page's Login opens a login screen with the game's entrances
        screens.click(R.id.netease_mpay__login);
        assertEquals("LoginActivity", screens.opened.get(screens.opened.size() - 1));
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Guest"));
        assertEquals("0", screens.await("onLoginDone"));
        String guest = screens.game.sdk().getPropStr("UIN");
        assertNotNull(guest);
        assertEquals(guest, screens.server.h5Codes.get(Uri.parse(code).getQueryParameter("uuid")));
    }

    @Test
    public void theGamesLoginWaitsForTheH5PageAndGoesOnOnceItCloses() throws Exception {
        screens.guestLogin();
        h5Link();
        screens.game.sdk().ntLogin();
        screens.settle();
        assertEquals("ScanCodeLoginActivity", screens.opened.get(screens.opened.size() - 1));
        // the user leaves the page without picking: the game's login goes on to the login screen
        screens.top().onBackPressed();
        screens.settle();
        assertEquals("LoginActivity", screens.opened.get(screens.opened.size() - 1));
    }

    @Test
    public void aLoginCallHeldByTheH5PageGoesOnOnceTheGameHasThePicksLogin() throws Exception {
        screens.guestLogin();
        String guest = screens.game.sdk().getPropStr("UIN");
        h5Link();
        screens.game.sdk().ntLogin();
        screens.settle();
        // the user picks the saved account: the game hears its login, then its held call opens the login screen
        screens.click(R.id.netease_mpay__login);
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
        assertEquals("LoginActivity", screens.opened.get(screens.opened.size() - 1));
        // the login there logs the picked account in again (a new session)
        screens.click(R.id.netease_mpay__login);
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
    }
}
