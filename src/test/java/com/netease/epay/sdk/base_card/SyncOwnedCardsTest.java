/*
 * Walks the add-card and pay flows through the bind-owned-cards path using the Epay helpers. For
 * each test, a flow is routed from a host activity, the started activity is built from the
 * captured intent, the card is entered, the identity dialog is confirmed, and the SMS code is
 * submitted. Server state set before routing, such as identified set to false and cards added
 * through Epay.card, shapes which pages appear. Assertions read back the calls the server recorded
 * and the results passed to the route's callback. Tests that leave a flow unfinished end it with
 * an FC0000 end event.
 */
package com.netease.epay.sdk.base_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.Epay;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.EpayServer;

/**
 * "Bind owned cards": a user without identity of their own, on the card's details page, confirms the account's masked
 * identity, gets the sign SMS of its card and binds it, in the add-card flow and in the pay flow (where binding pays,
 * and the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncOwnedCardsTest {
    @Test
    public void addCardFlowBindsTheChosenCard() throws Exception {
        EpayServer server = Epay.server();
        // Turning identified off sets up the user without an identity of their own that this flow
        // starts from.
        server.identified = false;
        Epay.card(server, "qp-1", "CMB", "1234", "13800001234", false);
        List<ControllerResult> results = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route only starts AddCardActivity; Epay.started picks up the intent it used so that
        // Robolectric can build the activity with that intent.
        ControllerRouter.route("card", host, ControllerJsonBuilder.getCardJson(false, 3, null), results::add);
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class, Epay.started(AddCardActivity.class)).setup().get();
        List<String> signed = new ArrayList<>();
        // Listens on the local broadcast sent after a card is added and captures its quickPayId
        // extra. The assertion below expects the bank-side id bank-qp-1 there, not qp-1.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signed.add(intent.getStringExtra("quickPayId"));
            }
        }, new IntentFilter("com.netease.epay.sdk.add.card.suc"));

        // Passing null keeps the phone shown on the details page, so the SMS is meant for the
        // card's own number, 13800001234.
        Epay.enterCard(activity, "6225880810012345", "CMB银行", null);
        Fragment confirm = Epay.confirmIdentity(activity, server, "send_sign_authcode.htm");
        assertEquals("qp-1", server.calls("send_sign_authcode.htm").get(0).getString("prefillQuickPayId"));
        // EpayServer.smsCode gives the code the server accepts for that phone, so signing goes
        // through.
        Epay.enterCodeAndConfirm(confirm, EpayServer.smsCode("13800001234"), "同意协议并添卡");
        Epay.await(() -> !results.isEmpty());
        assertTrue(results.get(0).isSuccess);
        assertEquals("qp-1", results.get(0).otherParams.getString("quickPayId"));
        assertEquals("bank-qp-1", signed.get(0));
        JSONObject sign = server.calls("sign.htm").get(0);
        // The sign call carries a chargeId built from the quick pay id, and the same-identity bind
        // scene.
        assertEquals("charge-qp-1", sign.getString("chargeId"));
        assertEquals("SAME_IDENTITY", sign.getString("bindCardScene"));
    }

    @Test
    public void pastedCardNumberShowsItsBank() throws Exception {
        EpayServer server = Epay.server();
        ControllerRouter.route("card", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                ControllerJsonBuilder.getCardJson(false, 3, null), null);
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class, Epay.started(AddCardActivity.class)).setup().get();
        View page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        // the whole number at once, as pasted
        ((EditText) Epay.texts(page).stream().filter(v -> v instanceof EditText).findFirst().get()).setText("6225880810012345");
        Epay.await(() -> Epay.texts(page).stream().anyMatch(v -> v.getText().toString().startsWith("CMB银行")));
        // Pasting every digit at once must cause exactly one query_card_bin call.
        assertEquals(1, server.calls("query_card_bin.htm").size());
        ControllerRouter.getController("card").deal(new com.netease.epay.sdk.base.event.BaseEvent("FC0000", "end", null));
    }

    @Test
    public void wrongSmsCodeOffersANewOne() throws Exception {
        EpayServer server = Epay.server();
        server.identified = false;
        Epay.card(server, "qp-1", "CMB", "1234", "13800001234", false);
        ControllerRouter.route("card", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                ControllerJsonBuilder.getCardJson(false, 3, null), null);
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class, Epay.started(AddCardActivity.class)).setup().get();
        Epay.enterCard(activity, "6225880810012345", "CMB银行", null);
        Fragment confirm = Epay.confirmIdentity(activity, server, "send_sign_authcode.htm");
        // 000000 is not the code for this phone, so the server rejects it, a two-button message
        // appears, and no quick pay id is signed.
        Epay.enterCodeAndConfirm(confirm, "000000", "同意协议并添卡");
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment") != null);
        assertTrue(server.signedQuickPayIds.isEmpty());
        // "reacquire" sends the SMS again
        Epay.dialog(activity, "TwoButtonMessageFragment").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The count goes from one to two, because the first send happened inside confirmIdentity.
        Epay.await(() -> Epay.calls(server, "send_sign_authcode.htm").size() == 2);
        ControllerRouter.getController("card").deal(new com.netease.epay.sdk.base.event.BaseEvent("FC0000", "end", null));
    }

    @Test
    public void payFlowBindsWithTheBanksDiscountAndPaysUnpaid() throws Exception {
        EpayServer server = Epay.server();
        server.identified = false;
        // This card has signAndPay set, and the flow below ends in a sign_pay.htm call rather than
        // a separate sign.
        Epay.card(server, "qp-2", "ICBC", "5678", "13900005678", true);
        server.orders.put("order-1", "6.00");
        List<ControllerResult> results = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route("pay", host, new JSONObject().put("orderId", "order-1"), results::add);
        // Only waits until PayingActivity has been started; that activity is not built, and the
        // test drives the CardPayActivity built next.
        Epay.started(PayingActivity.class);
        // the card page of the payment, which shows the card the payment chose
        CardPayActivity activity = Robolectric.buildActivity(CardPayActivity.class).setup().get();

        // An empty card number types nothing, because this page already shows its card; only the
        // ICBC bank name is awaited.
        Epay.enterCard(activity, "", "ICBC银行", null);
        Fragment confirm = Epay.confirmIdentity(activity, server, "send_sign_pay_authcode.htm");
        assertEquals("order-1", server.calls("send_sign_pay_authcode.htm").get(0).getString("orderId"));
        Epay.enterCodeAndConfirm(confirm, EpayServer.smsCode("13900005678"), "同意协议并立即付款");
        Epay.await(() -> !Epay.calls(server, "sign_pay.htm").isEmpty());
        JSONObject pay = server.calls("sign_pay.htm").get(0);
        // The payment carries the bank's promotion, promo-ICBC, and the card's quickPayId, qp-2.
        assertEquals("promo-ICBC", pay.getString("promotionId"));
        assertEquals("qp-2", pay.getString("quickPayId"));
        assertFalse(server.signedQuickPayIds.isEmpty());
        // the unpaid answer is shown; once seen, the payment ends unpaid
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment") != null);
        Epay.dialog(activity, "OnlyMessageFragment").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Epay.await(() -> !results.isEmpty());
        // The route's result carries EpayServer.UNPAID as its code and is not a success.
        assertEquals(EpayServer.UNPAID, results.get(0).code);
        assertFalse(results.get(0).isSuccess);
    }
}
