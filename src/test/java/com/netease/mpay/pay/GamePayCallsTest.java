package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.netease.epay.Epay;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerRouter;

import localserver.EpayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The game's pay calls on the netease channel that need no order: the account's sign status, binding a bank card. */
@RunWith(RobolectricTestRunner.class)
public class GamePayCallsTest {
    @Test
    public void signStatusTellsWhetherTheAccountSignedAPayContract() throws Exception {
        PayScreens screens = new PayScreens();
        screens.game.sdk().ntExtendFunc("{\"methodId\":\"getSignStatus\"}");
        assertEquals(1, screens.extendFuncCall("getSignStatus").getInt("code"));

        screens.server.pay.contracts.put(new JSONObject().put("sign_type", 1).put("sign_type_name", "Alipay"));
        screens.game.sdk().ntExtendFunc("{\"methodId\":\"getSignStatus\"}");
        assertEquals(0, screens.extendFuncCall("getSignStatus").getInt("code"));
    }

    @Test
    public void epayBindCardBindsTheCardTypedInTheEpayCardFlow() throws Exception {
        EpayServer epay = Epay.server();
        PayScreens screens = new PayScreens();
        AddCardActivity page = codeInTheIdentityDialog(screens, epay, EpayServer.smsCode("13800001234"));
        JSONObject done = screens.extendFuncCall("epayBindCard");
        assertTrue(done.getBoolean("success"));
        assertEquals(0, done.getInt("code"));
        assertEquals(List.of("qp-1"), epay.signedQuickPayIds);
        assertTrue(page.isFinishing());
        // the card flow ran with the account's epay login that the server gave
        assertTrue(epay.calls("sign.htm").get(0).getString("sessionId").startsWith("bind-card-"));
    }

    @Test
    public void epayBindCardSignsTheTypedCardOfAKnownUserOnItsDetailsPage() throws Exception {
        EpayServer epay = Epay.server();
        Epay.card(epay, "qp-1", "CMB", "1234", "13800001234", false);
        PayScreens screens = new PayScreens();
        AddCardActivity page = bindCard(screens);
        Epay.enterCard(page, "6225880810012345", "CMB银行", "13800001234");
        View details = page.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        EditText code = smsCode(page);
        Epay.await(() -> code.isShown());
        // a wrong code is refused; "确定" then sends a new one
        code.setText("000000");
        Epay.text(details, "确定").performClick();
        Epay.seeMessage(page);
        assertTrue(epay.signedQuickPayIds.isEmpty());
        Epay.text(details, "确定").performClick();
        Epay.await(() -> code.isShown());
        code.setText(EpayServer.smsCode("13800001234"));
        Epay.text(details, "确定").performClick();
        JSONObject done = screens.extendFuncCall("epayBindCard");
        assertTrue(done.getBoolean("success"));
        // the card typed is bound, a new card of its bank, tail and phone; the flow's pages are closed
        JSONObject bound = epay.cards.getJSONObject(1);
        assertEquals(List.of(bound.getString("quickPayId")), epay.signedQuickPayIds);
        assertEquals("CMB 2345 13800001234", bound.getString("bankId") + " " + bound.getString("cardNoTail") + " " + bound.getString("mobilePhone"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void epayBindCardShowsTheTypedNumbersBankAndRefusesANumberOfNoBankItServes() throws Exception {
        EpayServer epay = Epay.server();
        PayScreens screens = new PayScreens();
        // the user's card held first is of another bank than those typed
        Epay.card(epay, "qp-1", "SPDB", "1234", "13800001234", false);
        AddCardActivity page = bindCard(screens);
        View numberPage = page.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        EditText number = (EditText) Epay.texts(numberPage).stream().filter(v -> v instanceof EditText).findFirst().get();
        // a number of no bank it serves: its bank is refused, and so is "下一步", on the card number page
        number.setText("600000");
        Epay.seeMessage(page);
        number.append("0000005566");
        Epay.text(numberPage, "下一步").performClick();
        Epay.await(() -> Epay.text(numberPage, "下一步").isEnabled());
        Epay.seeMessage(page);
        assertTrue(epay.calls("send_sign_authcode.htm").isEmpty());
        number.setText("");
        Epay.enterCard(page, "6222600810015566", "BCM银行", "13900005566");
        EditText code = smsCode(page);
        Epay.await(() -> code.isShown());
        code.setText(EpayServer.smsCode("13900005566"));
        Epay.text(page.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView(), "确定").performClick();
        assertTrue(screens.extendFuncCall("epayBindCard").getBoolean("success"));
        // the card typed is bound, a new card of its own bank
        JSONObject bound = epay.cards.getJSONObject(1);
        assertEquals("BCM 5566 13900005566", bound.getString("bankId") + " " + bound.getString("cardNoTail") + " " + bound.getString("mobilePhone"));
    }

    @Test
    public void backOnTheCardPageAnswersTheGameAndTheNextCallOpensTheFlowAgain() throws Exception {
        PayScreens screens = new PayScreens();
        Activity first = bindCard(screens);
        first.onBackPressed();
        JSONObject done = screens.extendFuncCall("epayBindCard");
        assertFalse(done.getBoolean("success"));
        assertEquals(1, done.getInt("code"));
        assertNull(ControllerRouter.getController("card"));

        screens.game.sdk().ntExtendFunc("{\"methodId\":\"epayBindCard\"}");
        screens.await(a -> a instanceof AddCardActivity && a != first);
    }

    @Test
    public void cancelOnARefusedCodeAnswersTheGameAndTheNextCallOpensTheFlowAgain() throws Exception {
        EpayServer epay = Epay.server();
        PayScreens screens = new PayScreens();
        AddCardActivity page = codeInTheIdentityDialog(screens, epay, "000000");
        Epay.await(() -> page.getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment") != null);
        Epay.dialog(page, "TwoButtonMessageFragment").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, screens.extendFuncCall("epayBindCard").getInt("code"));

        screens.game.sdk().ntExtendFunc("{\"methodId\":\"epayBindCard\"}");
        screens.await(a -> a instanceof AddCardActivity && a != page);
    }

    /** A new user (epay holds no identity of theirs, and offers the account's) types a card in the game's epayBindCard, confirms the identity and the code. */
    private static AddCardActivity codeInTheIdentityDialog(PayScreens screens, EpayServer epay, String code) throws Exception {
        epay.identified = false;
        Epay.card(epay, "qp-1", "CMB", "1234", "13800001234", false);
        AddCardActivity page = bindCard(screens);
        Epay.enterCard(page, "6225880810012345", "CMB银行", null);
        Epay.enterCodeAndConfirm(Epay.confirmIdentity(page, epay, "send_sign_authcode.htm"), code, "同意协议并添卡");
        return page;
    }

    /** The game asks to bind a card: the card number page opens. */
    private static AddCardActivity bindCard(PayScreens screens) throws Exception {
        screens.game.sdk().ntExtendFunc("{\"methodId\":\"epayBindCard\"}");
        return (AddCardActivity) screens.await(a -> a instanceof AddCardActivity);
    }

    /** The details page's field for the sign SMS's code. */
    private static EditText smsCode(AddCardActivity page) {
        View details = page.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        return (EditText) Epay.texts(details).stream().filter(v -> "短信验证码".equals(String.valueOf(v.getHint()))).findFirst().get();
    }
}
