package com.netease.mpay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The framework's flows on the game's login screen: the consent dialogs (the privacy rules before a login, the registration
 * rule of a new number) and a login that asks for the real name first.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {
    private static final String NUMBER = "13700000000";
    private Screens screens;

    @Before
    public void start() throws Exception {
        screens = new Screens();
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void aLoginWithoutTheRulesTickedAsksToAgreeFirst() throws Exception {
        screens.game.sdk().ntLogin();
        screens.settle();
        // refused: nobody logs in
        screens.click(screens.entrance("Guest"));
        screens.click("Refuse");
        assertNull(screens.text("Agree and log in"));
        assertEquals(0, screens.server.users.size());
        screens.click(screens.entrance("Guest"));
        screens.click("Agree and log in");
        assertEquals("0", screens.await("onLoginDone"));
    }

    /** The number on the mobile page, the rules ticked, submitted. */
    private void submitNumber() throws InterruptedException {
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Mobile"));
        screens.type(R.id.netease_mpay__editor_mobile, NUMBER);
        ((CheckBox) screens.view(R.id.netease_mpay__agree_rule)).setChecked(true);
        screens.click(R.id.netease_mpay__login_confirm);
    }

    @Test
    public void aNewNumberAgreesToTheRegistrationRuleOnce() throws Exception {
        screens.server.entrances.set(1, 14);
        screens.game.sdk().ntLogin();
        screens.settle();
        submitNumber();
        // the rule's link opens the server's registration agreement; refusing stays on the number
        TextView message = (TextView) screens.view(R.id.netease_mpay__alert_message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        screens.settle();
        assertEquals(screens.server.url() + "/pages/reg_agreement",
                shadowOf((android.webkit.WebView) screens.top().findViewById(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl());
        screens.top().finish();
        screens.settle();
        screens.click("Refuse");
        assertNull(screens.view(R.id.netease_mpay__mobile2_sms_login));
        screens.click(R.id.netease_mpay__login_confirm);
        screens.click("Agree");
        loginAndAgainStraightToTheCode(R.id.netease_mpay__mobile2_sms_login);
    }

    /** The code that the number got logs it in; registered now, the next login with it goes straight to its code. */
    private void loginAndAgainStraightToTheCode(int codePage) throws InterruptedException {
        screens.type(R.id.netease_mpay__editor, screens.server.smsCodes.get(NUMBER));
        screens.settle();
        assertEquals("0", screens.await("onLoginDone"));
        screens.game.sdk().ntLogin();
        screens.settle();
        screens.click(R.id.netease_mpay__login_with_other);
        submitNumber();
        assertNull(screens.text("Refuse"));
        assertNotNull(screens.view(codePage));
    }

    @Test
    public void aLoginThatNeedsTheRealNameOpensTheRealNamePageFirst() throws Exception {
        screens.server.realnameAtLogin = true;
        screens.game.sdk().ntLogin();
        screens.settle();
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Guest"));
        // the device's real-name ticket, then the real-name page, before the game hears of the login
        assertNotNull(screens.view(R.id.netease_mpay__realname_name));
        for (String[] call; (call = screens.game.poll(0)) != null; ) {
            assertNotEquals("onLoginDone", call[0]);
        }
    }

    @Test
    public void anAccountWhoseRealNameIsSetLogsInAgainAtOnce() throws Exception {
        screens.game.sdk().ntLogin();
        screens.settle();
        screens.click(R.id.netease_mpay__rule_unselected);
        screens.click(screens.entrance("Guest"));
        assertEquals("0", screens.await("onLoginDone"));
        screens.server.users.get(screens.game.sdk().getPropStr("UIN")).realnameVerified = true;
        // the saved account's login: no password to set, the game has it
        screens.game.sdk().ntLogin();
        screens.settle();
        screens.click(R.id.netease_mpay__login);
        assertEquals("0", screens.await("onLoginDone"));
    }

    @Test
    public void aRegisteredNumberOnTheMobilePageIsNotAskedToRegister() throws Exception {
        screens.enterMobile(NUMBER);
        loginAndAgainStraightToTheCode(R.id.netease_mpay__editor);
    }
}
