package com.netease.mpay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.CutoutAdapter;
import com.netease.ntunisdk.SdkNetease;

import localserver.LocalServer;
import localserver.MpayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** The login screen's pages as the game's login shows them (the game's login through the netease channel). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    @After
    public void stop() {
        screens.stop();
    }

    /** The game offers NetEase mail first: its login page, the rules agreed. */
    private void openMailPage() throws InterruptedException {
        screens.server.entrances.add(0, 1);
        screens.enterFromTheList("NetEase mail");
    }

    /** Opens the saved accounts' drop-down list with all its rows. */
    private void openAccounts() throws InterruptedException {
        screens.click(R.id.netease_mpay__login_user_item);
        shadowOf((ListView) screens.view(R.id.netease_mpay__user_list)).populateItems();
    }

    @Test
    public void savedAccountPageListsDeletesAndLogsIn() throws Exception {
        screens.guestLogin();
        screens.openLogin();
        assertTrue(((TextView) screens.view(R.id.netease_mpay__login_username_with_tag)).getText().toString().startsWith("Guest "));
        TextView time = (TextView) screens.view(R.id.netease_mpay__login_time_text);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("Last login time 20"));

        // the drop-down: the account, then "another account", which goes to the entrances and back
        openAccounts();
        screens.click("Other account");
        assertNotNull(screens.text("Mobile"));
        screens.click(R.id.netease_mpay__go_back);
        assertNull(screens.text("Mobile"));
        screens.click("Login");
        assertEquals("0", screens.await("onLoginDone"));

        // deleting the account: edit mode, the row's delete icon, the confirmation
        screens.openLogin();
        openAccounts();
        screens.click("Delete account");
        shadowOf((ListView) screens.view(R.id.netease_mpay__user_list)).populateItems();
        screens.click(R.id.netease_mpay__icon_delete_user);
        assertNotNull(screens.text("Warnning delete user"));
        screens.click("Confirm delete");
        assertNotNull(screens.text("Guest"));
        // the account is logged out at the server and no longer offered
        assertNull(screens.server.users.values().iterator().next().token);
        screens.click(R.id.netease_mpay__close_window);
        screens.openLogin();
        assertNull(screens.view(R.id.netease_mpay__login_user_item));
    }

    @Test
    public void mobileNumberThenSmsCodePageLogsIn() throws Exception {
        screens.enterMobile("13800000000");

        // the code page: sent to the number, a minute to wait for a new one, six boxes
        assertNotNull(screens.text("Send to 13800000000"));
        assertNotNull(screens.text("60s"));
        String code = screens.server.smsCodes.get("13800000000");
        // a wrong code: the server's reason (a toast, after the "sent" one), the boxes emptied for another try
        screens.type(R.id.netease_mpay__editor, code.equals("000000") ? "111111" : "000000");
        screens.settle();
        assertNotNull(screens.waitFor("wrong SMS code"));
        assertEquals("", ((TextView) screens.view(R.id.netease_mpay__editor)).getText().toString());

        // the minute is up: a new code can be asked for
        screens.wait(Duration.ofSeconds(60));
        screens.settle();
        screens.click(R.id.netease_mpay__send_again);
        assertNotEquals(code, code = screens.server.smsCodes.get("13800000000"));
        assertNotNull(screens.text("60s"));

        screens.type(R.id.netease_mpay__editor, code.substring(0, 5));
        screens.settle();
        assertNotNull(screens.text(code.substring(4, 5)));
        // a new number has no password to switch to
        assertNull(screens.text("Log in with password"));
        screens.type(R.id.netease_mpay__editor, code);
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(7, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    @Test
    public void deletingADigitOfTheSmsCodeEmptiesItsBox() throws Exception {
        screens.enterMobile("13800000000");
        screens.type(R.id.netease_mpay__editor, "987");
        screens.settle();
        assertNotNull(screens.text("7"));
        // the delete key drops the last digit: its box goes back to the placeholder
        screens.view(R.id.netease_mpay__editor).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        screens.settle();
        assertNull(screens.text("7"));
        assertNotNull(screens.text("8"));
    }

    @Test
    public void mailAccountPageShowsAndHidesThePassword() throws Exception {
        openMailPage();
        assertNotNull(screens.text("Register"));
        assertNotNull(screens.text("Forget password"));

        screens.type(R.id.netease_mpay__input, "secret1");
        // the eye shows the password, and hides it again
        EditText password = (EditText) screens.view(R.id.netease_mpay__input);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        screens.click(R.id.netease_mpay__icon_eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNotNull(screens.view(R.id.netease_mpay__icon_eye_open));
        screens.click(R.id.netease_mpay__icon_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void aSecondTapWithinASecondIsDropped() throws Exception {
        screens.openLogin();
        screens.click(R.id.netease_mpay__rule_unselected);
        View guest = screens.entrance("Guest");
        screens.wait(Duration.ofSeconds(1));
        guest.performClick();
        guest.performClick();
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        long guestLogins = screens.server.server.requests().stream().filter(r -> r.path.endsWith("/by_guest")).count();
        assertEquals(1, guestLogins);
    }

    @Test
    public void mobile2PagesSwitchBetweenSmsAndVoiceCode() throws Exception {
        screens.server.entrances.set(1, 14);
        screens.enterMobile("13900000000");

        // the SMS page, then the voice-code page, which sends its code when asked, then back
        assertNotNull(screens.view(R.id.netease_mpay__mobile2_sms_login));
        screens.click("Get a voice code");
        assertNotNull(screens.view(R.id.netease_mpay__mobile2_vvc_login));
        screens.server.smsCodes.clear();
        screens.click("Send again");
        String code = screens.server.smsCodes.get("13900000000");
        assertNotNull(code);
        screens.click("Log in with SMS code");
        assertNotNull(screens.view(R.id.netease_mpay__mobile2_sms_login));

        screens.type(R.id.netease_mpay__editor, code);
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
    }

    @Test
    public void aRefusedVoiceCodeIsToldAndTheMobile2PageStaysForTheSmsCode() throws Exception {
        screens.server.entrances.set(1, 14);
        screens.enterMobile("13900000000");
        String code = screens.server.smsCodes.get("13900000000");

        // the server refuses to send the voice code: the user is told, the page stays
        screens.server.server.on("/mpay/api/users/login/mobile2/send_verify_sms",
                r -> LocalServer.Response.json(400, "{\"code\": 1301, \"reason\": \"too many codes\"}"));
        screens.click("Get a voice code");
        screens.click("Send again");
        assertNotNull(screens.waitFor("too many codes"));
        assertNotNull(screens.view(R.id.netease_mpay__mobile2_vvc_login));

        // the SMS code sent before still logs in
        screens.click("Log in with SMS code");
        screens.type(R.id.netease_mpay__editor, code);
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
    }

    @Test
    public void confirmingTheSmsSentUpLogsInWithItsTicket() throws Exception {
        screens.server.entrances.set(1, 14);
        screens.enterMobile("13900000000");
        // the server asks the user to send the code up by SMS; the user says it is sent
        screens.server.server.on("/mpay/api/users/login/mobile2/send_verify_sms", r -> LocalServer.Response.json(400,
                "{\"code\": 1451, \"reason\": \"send it up\", \"account\": {\"account_id\": \"10690000\", \"session_token\": \"UP-1\","
                        + " \"username\": \"13900000000\", \"is_new\": false, \"avatar\": \"https://img.example/a.png\"}}"));
        screens.click("Get a voice code");
        screens.click("Send again");
        screens.click("Login has send");
        LocalServer.Request login = screens.server.server.requests().stream()
                .filter(r -> r.path.endsWith("/mobile2/login_by_sms")).reduce((a, b) -> b).get();
        assertEquals("UP-1", login.params.get("upsms_ticket"));
    }

    @Test
    public void mobileFirstPageWithTheOtherChannelsRow() throws Exception {
        screens.server.singlePage = false;
        screens.server.entrances.add(1);
        screens.openLogin();
        // the number box first, the other channels in a row below
        assertNotNull(screens.view(R.id.netease_mpay__mobile_editor));
        TextView guest = screens.text("Guest");
        assertNotNull(screens.text("NetEase mail"));

        screens.click(R.id.netease_mpay__rule_unselected);
        screens.type(R.id.netease_mpay__mobile_editor, "13700000000");
        screens.click(R.id.netease_mpay__login_login);
        screens.click("Agree");
        assertNotNull(screens.text("Send to 13700000000"));
        screens.click(R.id.netease_mpay__go_back);

        screens.click(((ViewGroup) guest.getParent()).findViewById(R.id.netease_mpay__login_type_icon));
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(2, screens.server.users.get(screens.game.sdk().getPropStr("UIN")).loginType);
    }

    @Test
    public void savedAccountsAsAListLogInWithAWelcomeBackOrAreDeleted() throws Exception {
        // the game's login settings show the saved accounts as a list
        screens.server.loginFlags = 1;
        screens.guestLogin();
        String name = ((TextView) screens.view(R.id.netease_mpay__login_message)).getText().toString();
        assertEquals(", welcome back to Game", name.substring(name.indexOf(',')));
        name = name.substring(0, name.indexOf(','));

        screens.openLogin();
        ListView list = (ListView) screens.view(R.id.netease_mpay__user_list2);
        shadowOf(list).populateItems();
        assertNotNull(screens.text(name));
        assertNotNull(screens.text("Last login " + new SimpleDateFormat("MM-dd").format(new Date())));
        // "Set" puts the rows in delete mode, "Done" back
        screens.click("Set");
        assertNotNull(screens.view(R.id.netease_mpay__icon_delete_user));
        assertNull(screens.text("Set"));
        screens.click(R.id.netease_mpay__user_list_finish);
        assertNull(screens.view(R.id.netease_mpay__icon_delete_user));

        // the row logs its account in, and the game welcomes it back
        screens.click(list.getChildAt(0));
        assertEquals("0", screens.await("onLoginDone"));
        assertNotNull(screens.text(name + ", welcome back to Game"));

        // deleting the row's account, in delete mode
        screens.openLogin();
        shadowOf(list = (ListView) screens.view(R.id.netease_mpay__user_list2)).populateItems();
        screens.click("Set");
        screens.click(R.id.netease_mpay__user_action);
        screens.click("Confirm delete");
        // no saved account left: the entrances; the account is logged out at the server
        assertNotNull(screens.text("Guest"));
        assertNull(screens.server.users.get(screens.game.sdk().getPropStr("UIN")).token);
    }

    @Test
    public void mobileLoginGoesOnWithAnAccountRelatedToTheNumber() throws Exception {
        // a mail account bound to the number, of a login type that the game does not offer
        MpayServer.User mail = screens.server.relatedAccount("player@163.com", "13600000000");
        screens.enterMobile("13600000000");
        screens.type(R.id.netease_mpay__editor, screens.server.smsCodes.get("13600000000"));
        screens.settle();

        // the number's accounts: the number itself, then the account bound to it
        shadowOf((ListView) screens.view(R.id.netease_mpay__user_list2)).populateItems();
        assertNotNull(screens.text("Choose the account to log in"));
        assertNotNull(screens.text("13600000000"));
        assertNotNull(screens.text("player@163.com"));
        screens.click((View) screens.text("player@163.com").getParent());
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(mail.id, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void aPhoneAccountWithoutPasswordSetsOneBeforeItsFirstDeposit() throws Exception {
        screens.server.pay.userCentreEntries.put(new JSONObject().put("key", "deposit").put("title", "Deposit"));
        screens.enterMobile("13500000000");
        screens.type(R.id.netease_mpay__editor, screens.server.smsCodes.get("13500000000"));
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        MpayServer.User user = screens.server.users.get(screens.game.sdk().getPropStr("UIN"));

        // the user centre: the account and its entries
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        assertNotNull(screens.text("User center"));
        assertNotNull(screens.text("13500000000"));
        screens.click((View) screens.text("Deposit").getParent());

        // the password page first, with its rules: 6 to 16 printable characters
        assertNotNull(screens.text("Set a password for 13500000000"));
        screens.type(R.id.netease_mpay__input, "12345");
        screens.click(R.id.netease_mpay__set);
        assertNotNull(screens.waitFor("The password has 6 to 16 characters"));
        screens.type(R.id.netease_mpay__input, "secret 12");
        screens.click(R.id.netease_mpay__set);
        assertNotNull(screens.waitFor("The password has a character it may not have"));
        screens.type(R.id.netease_mpay__input, "secret12");
        screens.click(R.id.netease_mpay__set);
        assertEquals("secret12", user.password);
        assertNotNull(screens.text("User center"));
    }

    @Test
    public void theAgeRatingShowsOnTheLoginScreenAndOpensItsPage() throws Exception {
        screens.server.ageRating = "12";
        screens.openLogin();
        ImageView icon = (ImageView) screens.view(R.id.netease_mpay__icon_agetips);
        assertEquals(R.drawable.netease_mpay__img_src_icon_agetips_12, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // a tap opens the game's age rating page
        screens.click(icon);
        WebView page = (WebView) screens.view(R.id.netease_mpay__link_pay_webview);
        assertEquals(screens.server.url() + "/pages/age_rating", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fittingTheLoginScreenToTheCutoutKeepsTheChosenPlatform() throws Exception {
        screens.openLogin();
        int platform = ChannelSupport.sCurrentPlatform;
        CutoutAdapter.getInstance(screens.top()).adjustForCutout(screens.top());
        screens.settle();
        assertEquals(platform, ChannelSupport.sCurrentPlatform);
    }

    @Test
    public void theUserCentresMailboxListsTheMessages() throws Exception {
        screens.server.pay.userCentreEntries.put(new JSONObject().put("key", "mail").put("title", "Mail"));
        screens.guestLogin();
        String uid = screens.game.sdk().getPropStr("UIN");
        screens.server.messages.put(uid, List.of(new JSONObject().put("id", "m1").put("title", "Welcome")
                .put("summary", "Your gift is waiting").put("date", System.currentTimeMillis())));
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        screens.click((View) screens.text("Mail").getParent());

        // the message's row: its title, summary, day, and the mark of a new one, which goes once it is opened
        assertNotNull(screens.text("Mailbox"));
        assertNotNull(screens.text("Your gift is waiting"));
        assertNotNull(screens.text(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertNotNull(screens.view(R.id.netease_mpay__login_tool_new));
        ListView list = (ListView) screens.view(R.id.netease_mpay__login_game_message_list);
        list.performItemClick(screens.text("Welcome"), 0, 0);
        screens.settle();
        assertNull(screens.view(R.id.netease_mpay__login_tool_new));
    }

    @Test
    public void aPasswordLoginThatTheServerChecksGoesOnWithAnSmsCode() throws Exception {
        MpayServer.User user = screens.server.mobileAccount("13400000000", "pw123456");
        screens.server.smsCheck.add(user.id);
        screens.enterMobile("13400000000");
        screens.click("Log in with password");
        screens.type(R.id.netease_mpay__input, "pw123456");
        screens.click(R.id.netease_mpay__login);
        // the server checks the login: a code goes to the number, which the check's page asks for
        assertNotNull(screens.text("Enter the code sent to 13400000000"));
        assertNotNull(screens.text("60s"));
        screens.type(R.id.netease_mpay__login_sms, screens.server.smsCodes.get(user.id));
        screens.click(R.id.netease_mpay__verify);
        assertEquals("0", screens.await("onLoginDone"));
        assertEquals(user.id, screens.game.sdk().getPropStr("UIN"));
    }

    @Test
    public void theUserCentreWarnsAGuestAndShowsItsVersionAfterFiveTaps() throws Exception {
        screens.guestLogin();
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        // a guest's account is not copied, and it is warned that its data may be lost
        assertNotNull(screens.text("A guest account may lose its game data: bind it to an account"));
        assertNull(screens.text("Copy"));
        // the SDK's version shows from the fifth tap on the avatar
        for (int i = 0; i < 4; i++) {
            screens.click(R.id.netease_mpay__login_urs_avatar);
        }
        assertNull(screens.view(R.id.netease_mpay__login_center_sdk_version));
        screens.click(R.id.netease_mpay__login_urs_avatar);
        assertNotNull(screens.text("5.19.0(0_0/0)"));
    }

    @Test
    public void moreThanSixEntrancesArePagedWithADotForEachPage() throws Exception {
        screens.server.entrances.clear();
        screens.server.entrances.addAll(List.of(7, 14, 1, 22, 17, 18, 21, 10, 12, 16, 2));
        screens.openLogin();
        ViewPager pager = (ViewPager) screens.view(R.id.netease_mpay__login_entrance_pager);
        ViewGroup dots = (ViewGroup) screens.view(R.id.netease_mpay__login_entrance_dots);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.netease_mpay__dot_icon_page_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // the second page: its dot is the selected one, and its entrances log in
        pager.setCurrentItem(1);
        screens.settle();
        assertEquals(R.drawable.netease_mpay__dot_icon_page_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.netease_mpay__dot_icon_page_un_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Guest"));
        assertEquals("0", screens.await("onLoginDone"));
    }

    @Test
    public void theUserCentreCopiesAMailAccountsName() throws Exception {
        openMailPage();
        screens.type(R.id.netease_mpay__urs_email, "player@163.com");
        screens.type(R.id.netease_mpay__input, "secret1");
        screens.click(R.id.netease_mpay__login);
        assertEquals("0", screens.await("onLoginDone"));

        // the user centre shows the account's name, which the user may copy
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.settle();
        screens.click("Copy");
        ClipboardManager clipboard = (ClipboardManager) screens.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player@163.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheMailAndPasswordAreTypedInFloatingEditors() throws Exception {
        openMailPage();
        // the mail field's editor offers the mail domains: one completes the address and goes on to the password
        screens.click(R.id.netease_mpay__urs_email);
        screens.type(R.id.netease_mpay__input_editor, "player");
        screens.click("@163.com");
        assertEquals("player@163.com", ((TextView) screens.view(R.id.netease_mpay__urs_email)).getText().toString());
        // the password field's editor opens next: what is typed there goes to the field
        assertEquals("", ((TextView) screens.view(R.id.netease_mpay__input_editor)).getText().toString());
        screens.type(R.id.netease_mpay__input_editor, "secret1");
        assertEquals("secret1", ((TextView) screens.view(R.id.netease_mpay__input)).getText().toString());
        // the editor's button logs in
        screens.click(R.id.netease_mpay__input_button);
        assertEquals("0", screens.await("onLoginDone"));
    }
}
