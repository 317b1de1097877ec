package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.netease.mpay.view.Screens;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.ntunisdk.base.SdkBase;

import localserver.CarrierServer;
import localserver.MpayServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;


import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The login screen's routes and the app's login links, from the game's login through the netease channel. */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    @After
    public void stop() {
        screens.stop();
    }

    private void submitPassword(String password) throws InterruptedException {
        screens.type(R.id.netease_mpay__input, password);
        screens.click(R.id.netease_mpay__login);
    }

    @Test
    public void mobileNumberWithItsPasswordLogsIn() throws Exception {
        MpayServer.User user = screens.server.mobileAccount("13800000001", "pw123456");
        screens.enterMobile("13800000001");
        // a number that has a password may use it in place of the SMS code
        screens.click("Log in with password");
        assertNotNull(screens.text("Login echo format 13800000001"));
        submitPassword("wrong1");
        assertNotNull(screens.waitFor("wrong account or password"));

        submitPassword("pw123456");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
        assertEquals(user.token, screens.game.sdk().getPropStr("SESSION"));
    }

    @Test
    public void mailAccountPageChecksTheInputThenThePassword() throws Exception {
        MpayServer.User user = screens.server.mailAccount("player@163.com", "secret1");
        screens.server.entrances.add(0, 1);
        screens.enterFromTheList("NetEase mail");
        // no account, no password: each is told before anything is sent
        screens.click(R.id.netease_mpay__login);
        assertNotNull(screens.waitFor("Login err no input account"));
        screens.type(R.id.netease_mpay__urs_email, "player");
        screens.click(R.id.netease_mpay__login);
        assertNotNull(screens.waitFor("Login input login password"));
        // the server refuses a wrong password; the page stays for another try
        submitPassword("secret2");
        assertNotNull(screens.waitFor("wrong account or password"));
        // a bare name is a 163.com address
        submitPassword("secret1");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
    }

    /** A China Telecom SIM (46011), which the carrier knows as 18912345678; the game's one-pass business id. */
    private CarrierServer telecomSim() throws Exception {
        CarrierServer carrier = new CarrierServer("18912345678", 1);
        QuickLogin.serverUrl = carrier.url();
        QuickLogin.gatewayUrl = carrier.url() + "/gateway";
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46011");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        screens.server.carrier = carrier;
        screens.server.singlePage = false;
        screens.game.sdk().setPropStr("ONE_PASSID", "business-1");
        return carrier;
    }

    @Test
    public void onePassLogsInWithTheDevicesNumber() throws Exception {
        CarrierServer carrier = telecomSim();
        try {
            // the login screen opens on the number the carrier gives, with the carrier's terms
            screens.openLogin();
            assertNotNull(screens.text("189****5678"));
            screens.click(R.id.netease_mpay__rule_unselected);
            screens.click(R.id.netease_mpay__login);
            assertEquals("0", screens.await("onLoginDone"));
            MpayServer.User user = screens.server.users.get(screens.game.sdk().getPropStr("UIN"));
            assertEquals("18912345678", user.mobile);
            assertEquals(7, user.loginType);
        } finally {
            carrier.stop();
        }
    }

    @Test
    public void theRoleBindOnePassGoesOnWithAnAccountRelatedToTheNumber() throws Exception {
        MpayServer.User mail = screens.server.relatedAccount("player@163.com", "18912345678");
        CarrierServer carrier = telecomSim();
        try {
            // the channel hands the one-pass id over at its init or login; this game set it after its init
            ChannelSupport.putParam(7, "business-1");
            screens.game.sdk().ntExtendFunc("{\"methodId\":\"roleBindLogin\"}");
            screens.settle();
            screens.click(R.id.netease_mpay__rule_unselected);
            screens.click(R.id.netease_mpay__login);
            // the number's accounts, under the number the carrier gave
            shadowOf((ListView) screens.view(R.id.netease_mpay__user_list2)).populateItems();
            assertNotNull(screens.text("18912345678"));
            screens.click((View) screens.text("player@163.com").getParent());
            assertEquals("0", screens.await("onLoginDone"));
            assertEquals(mail.id, screens.game.sdk().getPropStr("UIN"));
        } finally {
            carrier.stop();
        }
    }

    /** The game opens the user centre; the user taps the entry of its grid. */
    private void openUserCentreEntry(String title) throws InterruptedException {
        ((SdkBase) screens.game.sdk()).ntOpenManager();
        screens.settle();
        GridView entries = (GridView) screens.view(R.id.netease_mpay__entry_selector_options);
        View entry = screens.text(title);
        while (entry.getParent() != entries) {
            entry = (View) entry.getParent();
        }
        screens.click(entry);
    }

    @Test
    public void theDevicesGuestComesBackFromTheUserCentre() throws Exception {
        MpayServer.User mail = screens.server.mailAccount("player@163.com", "secret1");
        screens.server.entrances.add(0, 1);
        screens.guestLogin();
        String guest = screens.game.sdk().getPropStr("UIN");
        // the user goes on with a mail account (the saved guest's page, another account, the mail page)
        screens.openLogin();
        screens.click(R.id.netease_mpay__login_user_item);
        shadowOf((ListView) screens.view(R.id.netease_mpay__user_list)).populateItems();
        screens.click("Other account");
        screens.click(screens.entrance("NetEase mail"));
        screens.click("Agree and log in");
        screens.type(R.id.netease_mpay__urs_email, "player@163.com");
        submitPassword("secret1");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(mail.id, screens.game.sdk().getPropStr("UIN"));

        // the user centre brings the device's guest back, once the user confirms leaving the account
        screens.server.pay.userCentreEntries.put(new JSONObject().put("key", "guest_recovery").put("title", "Recover the guest"));
        openUserCentreEntry("Recover the guest");
        screens.click("确定");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void guestBindsAMailAccountFromTheUserCentre() throws Exception {
        screens.server.mailAccount("taken@163.com", "secret1");
        screens.server.entrances.add(0, 1);
        screens.guestLogin();
        String guest = screens.game.sdk().getPropStr("UIN");
        // the user centre offers a guest to bind an account: the bind screen, then the mail page
        openUserCentreEntry("Bind an account");
        screens.click((View) screens.text("NetEase mail").getParent());
        // an account that exists already is not bound; a new one is, and the game goes on as the guest's account
        screens.type(R.id.netease_mpay__urs_email, "taken@163.com");
        submitPassword("secret1");
        assertNotNull(screens.waitFor("the account exists or the guest is not logged in"));
        screens.type(R.id.netease_mpay__urs_email, "bound@163.com");
        submitPassword("secret2");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
        assertEquals(1, screens.server.users.get(guest).loginType);
    }

    @Test
    public void qrCodeLoginTakesTheAccountOfTheDeviceThatScansIt() throws Exception {
        MpayServer.User user = screens.server.mailAccount("player@163.com", "secret1");
        // the rules' first entrance is the QR code: the login screen opens on it
        screens.server.entrances.add(0, 17);
        screens.openLogin();
        assertNotNull(screens.view(R.id.netease_mpay__img_qr_code));
        // while no one has scanned it, the page waits; the user scans it on a device where the account is logged in
        screens.wait(Duration.ofSeconds(3));
        screens.settle();
        assertEquals(1, screens.server.qrCodes.size());
        screens.server.confirmQrLogin(screens.server.qrCodes.keySet().iterator().next(), user.id);
        for (int i = 0; i < 10 && screens.server.qrCodes.size() > 0; i++) {
            screens.wait(Duration.ofSeconds(1));
            screens.settle();
        }
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void aLoginThatAsksForSecurityOffersItsPageThenGoesOn() throws Exception {
        screens.guestLogin();
        String guest = screens.game.sdk().getPropStr("UIN");
        // the server asks the account to set up its security: the prompt, which the user puts off
        screens.server.securityPrompts.add(guest);
        screens.openLogin();
        screens.click(R.id.netease_mpay__login);
        assertNotNull(screens.text("Login do set"));
        screens.click("Try next time");
        assertEquals("0", screens.await("onLoginDone"));
        // the next time the user goes to the account's page; the login goes on when the page closes
        screens.server.securityPrompts.add(guest);
        screens.openLogin();
        screens.click(R.id.netease_mpay__login);
        screens.click("Login do set");
        assertEquals("WebLinksActivity", screens.opened.get(screens.opened.size() - 1));
        screens.top().onBackPressed();
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(guest, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void theRealNamePageAtLoginSetsItThenTheGameLogsIn() throws Exception {
        screens.server.realnameAtLogin = true;
        screens.enterFromTheList("Guest");
        screens.type(R.id.netease_mpay__realname_name, "张三");
        screens.type(R.id.netease_mpay__realname_id, "110101199003074514");
        screens.click(R.id.netease_mpay__realname_positive);
        // the confirmation of what is sent (the input page stays beneath it)
        assertNotNull(screens.text("Realname update id 110101199003074514"));
        ArrayList<View> confirm = new ArrayList<>();
        screens.top().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        screens.click(confirm.get(confirm.size() - 1));
        // the real name is set at the server, and the game has its login
        assertEquals("0", screens.await("onLoginDone"));
        assertTrue(screens.server.users.get(screens.game.sdk().getPropStr("UIN")).realnameVerified);
    }

    @Test
    public void inACloudGameTheHostsLoginLogsTheGameIn() throws Exception {
        MpayServer.User user = screens.server.mailAccount("player@163.com", "secret1");
        String session = screens.server.ursCookieOf(user.id);
        // the cloud-game host, where the user is logged in to URS, hands mpay its login
        boolean[] hosting = {true};
        MPayBridge.getInstance().registerExecutor(new MPayPluginExecutor() {
            @Override
            public Action getAction() {
                return Action.LOGIN;
            }

            @Override
            public boolean isSupport() {
                return hosting[0];
            }

            @Override
            public String getExtraDataSync(String key) {
                return null;
            }

            @Override
            public void execute(String params, Callback callback) {
                callback.invoke(0, "{\"cookie\":\"" + session + "\",\"ip\":\"127.0.0.1\",\"sign\":\"host-signature\",\"extra\":\"{}\"}");
            }
        });
        try {
            screens.openLogin();
            assertEquals("0", screens.await("onLoginDone"));
            assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
            assertSame("no login screen", screens.game.activity, screens.top());
        } finally {
            hosting[0] = false;
        }
    }

    @Test
    public void ticketLinkLogsTheGameInWithTheTicketsAccount() throws Exception {
        MpayServer.User user = screens.server.mobileAccount("13800000002", null);
        // another app (or the web) that the user logged in to hands the game a ticket of the account
        screens.link("https://mpay.dhxy.example/x/login/mpay_ticket?source=web&ticket=" + screens.server.ticketOf(user.id));
        screens.openLogin();
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
        assertSame("no login screen", screens.game.activity, screens.top());

        // a ticket that the server does not know (used, or made up): the error, and the account stays
        screens.link("https://mpay.dhxy.example/x/login/mpay_ticket?source=web&ticket=made-up");
        screens.settle();
        assertNotNull(screens.waitFor("The login ticket is not valid."));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void cbgLinkHandsTheChosenAccountsTicketBack() throws Exception {
        screens.guestLogin();
        String uin = screens.game.sdk().getPropStr("UIN");
        // the trading app's page asks the game for a login; the user picks the saved account
        installBrowser();
        screens.link("https://mpay.dhxy.example/x/mpsdk/login/cbg_evoke?type=1&req_code=r1&callback_url=https%3A%2F%2Fmarket.example%2Fback");
        screens.settle();
        assertNotNull(screens.text("Choose cbg login account"));
        screens.click(R.id.netease_mpay__login);

        // the page gets the account's ticket, which logs the account in there; the game keeps its login
        Uri back = Uri.parse(screens.opened.get(screens.opened.size() - 1));
        assertEquals("market.example", back.getHost());
        assertEquals("0", back.getQueryParameter("mpay_third_code"));
        assertEquals(uin, screens.server.ticketLogin(back.getQueryParameter("mpay_user_ticket")));
        assertSame(screens.game.activity, screens.top());
        assertEquals(uin, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void repeatedServerFailuresOfferTheNetworkTest() throws Exception {
        // the account server's address answers with no HTTP (a broken proxy, say)
        try (ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread answers = new Thread(() -> {
                while (true) {
                    try (Socket socket = broken.accept()) {
                        socket.getOutputStream().write("not http\r\n\r\n".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            answers.setDaemon(true);
            answers.start();
            ServerAddress.setApiPrefix("http://127.0.0.1:" + broken.getLocalPort());
            // each login fails with the server's error; the third within the interval offers the network test instead
            for (int i = 0; i < 2; i++) {
                screens.openLogin();
                screens.click("Confirm");
                assertEquals("1", screens.await("onLoginDone"));
            }
            screens.openLogin();
            assertNotNull(screens.text("Network err goto net test"));
            screens.click("Net check ok");

            // the five checks run (a few seconds), then the report: the clock, the server's host and its HTTP answer
            for (int i = 0; i < 300 && screens.text("Login nettest status finish") == null; i++) {
                screens.wait(Duration.ofSeconds(1));
                Thread.sleep(100);
            }
            screens.click(R.id.netease_mpay__check_report);
            String report = ((TextView) screens.view(R.id.netease_mpay__text_container)).getText().toString();
            assertTrue(report, report.contains("dns 127.0.0.1: 127.0.0.1"));
            assertTrue(report, report.contains("http http://127.0.0.1:" + broken.getLocalPort()));
            screens.click(R.id.netease_mpay__login_cancel_login);
            assertEquals("1", screens.await("onLoginDone"));
        }
    }

    @Test
    public void guestLoginWithoutTheStoragePermissionGoesOnWhenRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        screens.enterFromTheList("Guest");
        // the page says why (a saved guest's picture), then the system asks; the user refuses
        assertNotNull(screens.text("Permission reject warning write sdcard"));
        screens.click("确定");
        ShadowActivity.PermissionsRequest asked = shadowOf(screens.top()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked.requestedPermissions));
        screens.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        screens.settle();
        // the settings are offered; without them the guest still logs in
        assertNotNull(screens.text("Goto setting"));
        screens.click("取消");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(2, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    @Test
    public void appleSignInOnItsWebPageLogsIn() throws Exception {
        screens.server.entrances.clear();
        screens.server.entrances.add(22);
        screens.enterFromTheList("Login channel apple");
        WebView page = screens.top().findViewById(R.id.netease_mpay__link_pay_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(screens.server.url() + "/pages/apple_login", url);

        // the user signs in on the page, which hands the SDK the account server's login
        String login = screens.server.webLogin(22, "apple-user-1");
        JsPromptResult answer = new JsPromptResult(done -> { });
        shadowOf(page).getWebChromeClient().onJsPrompt(page, url,
                new JSONObject().put("method", "onUserLogin").put("args", new JSONArray().put(login)).toString(), "mpay-js-bridge", answer);
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(new JSONObject(login).getJSONObject("user").getString("id"), screens.game.sdk().getPropStr("UIN"));
        assertEquals(22, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    @Test
    public void qqIsOfferedAndItsSignInCancelsWhereQqIsNotInstalled() throws Exception {
        screens.game.sdk().setPropStr("QQ_APP_ID", "qq-app-1");
        screens.server.entrances.add(0, 10);
        screens.enterFromTheList("QQ");
        // QQ's page hands the sign-in to QQ, which is not installed: cancelled, the login screen stays for another way in
        assertEquals("QQLoginActivity", screens.opened.get(screens.opened.size() - 1));
        assertEquals(ActivityLauncher.ActivityType.LoginActivity, IntentData.getActivityClass(screens.top().getIntent()));
        assertNotNull(screens.text("QQ"));
        assertNull(screens.game.poll(0));
    }

    /** A browser, which the links to web pages open. */
    private static void installBrowser() {
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
    }
}
