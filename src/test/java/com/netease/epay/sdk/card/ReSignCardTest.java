/*
 * Robolectric tests of the card re-sign page, reached by two routes: the card controller routed
 * with a type-4 card request, and the pay controller where the user chooses to re-sign on the
 * identity confirmation. Each test seeds the local EpayServer with a card and clears
 * BaseData.identityInfo so that the identity has to be fetched. It then routes a controller from a
 * throwaway host activity and builds the activity that controller started from its recorded
 * intent. The views are polled until the expected texts appear, and the routed controller is ended
 * with an FC0000 event at the end.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.Epay;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.EpayServer;

/**
 * Re-signing a card: the page shows the card once the identity is known and takes only a number with its tail; in the
 * add-card flow of type 4 the bank is asked whether it upgrades the identity before the sign SMS goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReSignCardTest {
    /**
     * Looks up the fragment in the activity's content container. The tests call this again after
     * each step because the flow replaces the page, for example with CardBankDetailFragment.
     */
    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns the first EditText among the page's text views. If the page has none, get() throws
     * and the test fails.
     */
    private static EditText input(Fragment page) {
        return (EditText) Epay.texts(page.requireView()).stream().filter(v -> v instanceof EditText).findFirst().get();
    }

    @Test
    public void addCardFlowReSignsTheCardAndAsksTheBankToUpgrade() throws Exception {
        EpayServer server = Epay.server();
        // Marks the card json cardComplete=false before it is parsed into the Card that is handed
        // to the controller.
        JSONObject json = Epay.card(server, "qp-3", "ABC", "4321", "13700004321", false).put("cardComplete", false);
        // Lists ABC among the local server's upgrade banks; later the test reads the bankId
        // carried by the upgrade query.
        server.upgradeBanks.add("ABC");
        // With no cached identity the page must ask the server for it, and the test expects
        // exactly one get_identity_info.htm call.
        BaseData.identityInfo = null;
        Card card = SdkGson.toObject(json.toString(), Card.class);
        ControllerRouter.route("card", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                ControllerJsonBuilder.getCardJson(false, 4, card), null);
        // Builds the page from the intent the controller started, so the page receives the extras
        // the route put there.
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class, Epay.started(AddCardActivity.class)).setup().get();
        // The card's phone number appears only once the identity has arrived and the card is
        // shown.
        Epay.await(() -> Epay.texts(page(activity).requireView()).stream().anyMatch(v -> "13700004321".contentEquals(v.getText())));
        assertEquals(1, server.calls("get_identity_info.htm").size());
        // The bank label is matched verbatim, including the literal "null" after the bank name.
        Epay.text(page(activity).requireView(), "ABC银行 null");

        // The tail 9999 does not match the card's 4321. The page shows only a message, keeps "下一步"
        // enabled and sends no query_card_info.htm, so the tail is checked before the server is
        // asked anything.
        input(page(activity)).setText("6222000099999999");
        Epay.text(page(activity).requireView(), "下一步").performClick();
        Epay.await(() -> activity.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment") != null);
        assertTrue(Epay.text(page(activity).requireView(), "下一步").isEnabled());
        assertTrue(server.calls("query_card_info.htm").isEmpty());

        // This number ends in 4321, the card's tail, so the flow moves on to the bank detail page.
        input(page(activity)).setText("6228480088884321");
        Epay.text(page(activity).requireView(), "下一步").performClick();
        Epay.await(() -> page(activity) instanceof CardBankDetailFragment);
        Epay.text(page(activity).requireView(), "确定").performClick();
        // The wait covers only the SMS request. The get(0) below would throw if the upgrade query
        // had not been recorded before it.
        Epay.await(() -> !Epay.calls(server, "send_sign_authcode.htm").isEmpty());
        assertEquals("ABC", server.calls("judge_bank_allow_Upgrade.htm").get(0).getString("bankId"));
        // The sign SMS goes to the phone stored with the card, not to a number typed by the user.
        assertEquals("13700004321", server.calls("send_sign_authcode.htm").get(0).getString("mobilePhone"));
        Epay.await(() -> Epay.texts(page(activity).requireView()).stream()
                .anyMatch(v -> "验证码已发送至：13700004321".contentEquals(v.getText())));
        ControllerRouter.getController("card").deal(new BaseEvent("FC0000", "end", null));
    }

    @Test
    public void payFlowReSignsTheChosenCardWithTheIdentityNumberFilledIn() throws Exception {
        EpayServer server = Epay.server();
        Epay.card(server, "qp-4", "BOC", "2468", "13600002468", false);
        server.orders.put("order-2", "6.00");
        // The server now answers for a user without identity, and the cached identity is cleared
        // as well.
        server.identified = false;
        BaseData.identityInfo = null;
        ControllerRouter.route("pay", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new JSONObject().put("orderId", "order-2"), null);
        // The cashier's start intent is taken, but its activity is never built; the test goes
        // straight to the card page.
        Epay.started(PayingActivity.class);
        // the card page of the payment, where the cards of the user's identity are offered
        CardPayActivity cardPage = Robolectric.buildActivity(CardPayActivity.class).setup().get();
        Epay.enterCard(cardPage, "", "BOC银行", null);
        Fragment confirm = Epay.confirmIdentity(cardPage, server, "send_sign_pay_authcode.htm");
        // Tapping "重新签约此卡" restarts CardPayActivity, and the new intent carries reEnter=true.
        Epay.text(confirm.requireView(), "重新签约此卡").performClick();
        Intent reEnter = Epay.started(CardPayActivity.class);
        assertTrue(reEnter.getBooleanExtra("reEnter", false));

        CardPayActivity activity = Robolectric.buildActivity(CardPayActivity.class, reEnter).setup().get();
        Epay.await(() -> Epay.texts(page(activity).requireView()).stream().anyMatch(v -> "BOC银行 null".contentEquals(v.getText())));
        // "1****8" is the masked identity number filled in on the re-entered page.
        Epay.text(page(activity).requireView(), "1****8");
        // The number field's hint names the chosen card's tail, 2468.
        assertEquals("尾号2468的银行卡号", input(page(activity)).getHint().toString());
        ControllerRouter.getController("pay").deal(new BaseEvent("FC0000", "end", null));
        // Both card pages are finished explicitly, because neither was closed by the flow itself.
        for (Activity open : new Activity[]{cardPage, activity}) {
            open.finish();
        }
    }
}
