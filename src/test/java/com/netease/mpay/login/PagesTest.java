/*
 * Drives the login screen's and user centre's web pages through a Screens harness backed by a
 * local server, and the epay pay page through PayScreens. Most tests tap their way to a page, read
 * the URL its web view loaded, then feed the page's own call (a login, a close) back into the SDK
 * and check the game's callback, the UIN, and what the server or LoginContext stored. The platform
 * tests also compare the list of opened activities, which shows whether the platform page appeared
 * again. One test follows an AuthIntent's skip flag through its copies without any screen.
 */
package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.netease.mpay.R;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.PayScreens;
import com.netease.mpay.view.Screens;
import com.netease.ntunisdk.SdkNetease;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

/**
 * The pages that the login screen and the user centre open by their page types (registration, appeal, platform
 * choice, a mailbox message) and the epay channel's pay page, from the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Screens screens;

    @After
    public void stop() {
        // The null check covers the tests that never built a Screens, so teardown does not fail
        // after them.
        if (screens != null) {
            screens.stop();
        }
    }

    /** The page that the top screen's web view loaded last. */
    private String loaded() {
        // Robolectric's web view only records what it was asked to load, so the tests check that
        // URL rather than page content.
        return shadowOf((WebView) screens.view(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl();
    }

    /** The game offers NetEase mail first: its login page. */
    private void openMailPage() throws Exception {
        screens = new Screens();
        screens.server.entrances.add(0, 1);
        screens.enterFromTheList("NetEase mail");
    }

    @Test
    public void theMailPagesRegistrationLogsTheNewAccountIn() throws Exception {
        openMailPage();
        screens.click("Register");
        String page = loaded();
        // The URL is checked only up to the device_id parameter, because the value that follows
        // comes from the device.
        assertTrue(page, page.startsWith(screens.server.url() + "/mpay/register2?device_id="));
        // the user registers on the server's page, which hands the SDK the new account's login
        screens.pageCalls("onUserLogin", screens.server.register(page, "new@163.com", "secret1"));
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(1, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    @Test
    public void theMailPagesForgottenPasswordOpensTheAppealPage() throws Exception {
        openMailPage();
        screens.click("Forget password");
        assertEquals(screens.server.url() + "/pages/urs_appeal", loaded());
        screens.top().onBackPressed();
        // Settling lets the mail page return to the top before its Register text is looked up.
        screens.settle();
        assertNotNull(screens.text("Register"));
    }

    @Test
    public void aLoginThatMustChooseItsPlatformKeepsTheChoiceForTheNextLogin() throws Exception {
        screens = new Screens();
        // The server forces a platform choice, so the guest login stops on the platform page with
        // its three choices.
        screens.server.forceSelectPlatform = true;
        screens.enterFromTheList("Guest");
        assertNotNull(screens.text("Android"));
        assertNotNull(screens.text("HarmonyOS"));
        screens.click("iOS");
        assertNotNull(screens.waitFor("Login again"));
        // the next login of the account (the server gives it no platform) takes the chosen one: the game hears it
        screens.click(R.id.netease_mpay__login_with_other);
        screens.click(screens.entrance("Guest"));
        screens.click("Agree and log in");
        assertEquals("0", screens.await("onLoginDone"));
        String uid = screens.game.sdk().getPropStr("UIN");
        // The stored platform matches the one picked earlier, even though the server sent none
        // this time.
        assertEquals(2, LoginContext.getInstance().getUserByAccount(uid).platform);
        // a ticket login of the account (another app's link) goes on with it too, without asking again
        screens.link("https://mpay.dhxy.example/x/login/mpay_ticket?source=web&ticket=" + screens.server.ticketOf(uid));
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        // Only two activities ever opened, so neither the second login nor the ticket login showed
        // the platform page again.
        assertEquals(List.of("LoginActivity", "SelectPlatformActivity"), screens.opened);
    }

    @Test
    public void theRoleBindLoginGoesOnWithTheChosenPlatform() throws Exception {
        screens = new Screens();
        screens.server.forceSelectPlatform = true;
        screens.game.sdk().ntExtendFunc("{\"methodId\":\"roleBindLogin\"}");
        screens.settle();
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Guest"));
        screens.click("HarmonyOS");
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(8, LoginContext.getInstance().getUserByAccount(screens.game.sdk().getPropStr("UIN")).platform);
        // Role-bind login opens its own screen first; the platform page still appears exactly
        // once, and the choice is stored as platform 8.
        assertEquals(List.of("RoleBindLoginActivity", "SelectPlatformActivity"), screens.opened);
    }

    @Test
    public void aLoginRequestKeepsItsPlatformChoiceOnTheNextScreens() {
        // The flag must survive three paths: wrapping in an ActionIntent, the withoutCallback
        // copy, and a round trip through an Intent's extras bundle.
        AuthIntent request = new AuthIntent(new IntentData.CommonData("g1", "u1", null), null, null, false);
        request.skipPlatformSelect = true;
        assertTrue(new ActionIntent(request, null, null).skipPlatformSelect);
        assertTrue(request.withoutCallback().skipPlatformSelect);
        assertTrue(new AuthIntent(new Intent().putExtras(request.toBundle())).skipPlatformSelect);
    }

    @Test
    public void aMailboxMessageShowsItsPageFromTheMailboxServer() throws Exception {
        screens = new Screens();
        screens.server.pay.userCentreEntries.put(new JSONObject().put("key", "mail").put("title", "Mail"));
        screens.guestLogin();
        // The message is stored under the guest's UIN, so the mailbox lists it only for this
        // account.
        screens.server.messages.put(screens.game.sdk().getPropStr("UIN"), List.of(new JSONObject().put("id", "m1")
                .put("title", "Welcome").put("summary", "Your gift is waiting").put("content", "Open the bag to take it")
                .put("date", System.currentTimeMillis())));
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        screens.click((View) screens.text("Mail").getParent());
        ((ListView) screens.view(R.id.netease_mpay__login_game_message_list)).performItemClick(screens.text("Welcome"), 0, 0);
        screens.settle();
        String page = loaded();
        assertTrue(page, page.startsWith(screens.server.url() + "/api/mailbox/messages/m1?"));
        // The loaded URL is fetched from the local server to confirm that the page carries the
        // message's content.
        try (java.io.InputStream text = new URL(page).openStream()) {
            assertTrue(new String(text.readAllBytes(), "UTF-8").contains("Open the bag to take it"));
        }
        screens.click(R.id.netease_mpay__title_back);
        assertNotNull(screens.text("Mailbox"));
    }

    @Test
    public void theEpayChannelsWebPageLoadsThePayUrlAndAnUnpaidOrderGoesBackToTheCheckstand() throws Exception {
        PayScreens pay = new PayScreens();
        pay.server.epayPage = true;
        try {
            pay.pay("order81");
            pay.clickItem(R.id.netease_mpay__main_channel_list, "Bank card");
            pay.click(R.id.netease_mpay__pay);
            String page = pay.server.url() + "/mpay/pay2/pages/epay?order=order81";
            // This polls until the top activity has a web view whose last load is exactly the epay
            // URL for order81.
            pay.await(a -> a.findViewById(R.id.netease_mpay__link_pay_webview) != null
                    && page.equals(shadowOf((WebView) a.findViewById(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl()));
            // the page closes with the order unpaid: the result page hands it back to the checkstand, whose close
            // cancels the game's pay
            pay.pageCalls("{\"method\":\"closeWindow\"}");
            pay.awaitBackAt("SelectPayChannelActivity", "EpayActivity");
            // Pressing back on the returned checkstand cancels the pay, so the game's order result
            // is USER_CANCEL.
            pay.top().onBackPressed();
            assertEquals("USER_CANCEL", pay.checkOrderDone().getString("result"));
        } finally {
            // The flag is reset in finally, so it is off again even when an assertion fails.
            pay.server.epayPage = false;
        }
    }
}
