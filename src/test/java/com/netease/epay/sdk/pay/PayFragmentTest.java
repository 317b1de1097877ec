/*
 * Tests of the cashier's verification pages, started through EpayHelper.pay as a host would start
 * them, against the local EpayServer. cashier seeds card qp-5 and order order-5 for 12.50, builds
 * PayingActivity from its started intent and waits for its first page. payUnpaid then confirms the
 * message and checks the single event returned to the host. Each test takes its own path through
 * PayPwdFragment and PaySmsFragment and checks the request bodies the server recorded, mainly
 * pay.htm, get_pay_amount.htm and reject_free_pay.htm.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.dhxy.R;
import com.netease.epay.Epay;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.EpayServer;

/**
 * The cashier's verification page as its subclasses show it: the order and the way to pay, the switch to another
 * verification, password-free payment refused or chosen, and the payment (unpaid: billing is a stand-in), as the
 * SDK's entry starts the pay flow for the host's order and answers the host with its event.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {
    private static PayingActivity cashier(EpayServer server, List<EpayEvent> results) throws Exception {
        Epay.card(server, "qp-5", "CCB", "1357", "13500001357", false);
        server.orders.put("order-5", "12.50");
        // The host's call, made from a throwaway activity; results::add receives the EpayEvent
        // that ends the flow.
        new EpayHelper(results::add).pay(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "order-5", 0);
        PayingActivity activity = Robolectric.buildActivity(PayingActivity.class, Epay.started(PayingActivity.class)).setup().get();
        // Waits until the cashier has placed its first verification page.
        Epay.await(() -> Epay.page(activity) != null);
        return activity;
    }

    private static void payUnpaid(PayingActivity activity, List<EpayEvent> results) throws Exception {
        // Dismisses the message shown after the payment; only then does the host get its event.
        Epay.seeMessage(activity);
        Epay.await(() -> !results.isEmpty());
        assertEquals(EpayServer.UNPAID, results.get(0).code);
        // The event carries biztype 802 and the server's UNPAID code, not a success.
        assertEquals(802, results.get(0).biztype);
        assertFalse(results.get(0).isSucc);
        // The cashier closes itself once it has answered the host.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsVerificationPaysAndRefusesPasswordFreePayment() throws Exception {
        EpayServer server = Epay.server();
        List<EpayEvent> results = new ArrayList<>();
        PayingActivity activity = cashier(server, results);
        View root = Epay.page(activity).requireView();
        // The password page is the first one shown for this card.
        assertTrue(Epay.page(activity) instanceof PayPwdFragment);
        assertEquals("CCB银行", ((TextView) root.findViewById(R.id.tv_paymethod)).getText().toString());
        // The amount 12.50 from the order is shown as "¥ 12.50", with a space after the sign.
        assertEquals("¥ 12.50", ((TextView) root.findViewById(R.id.tv_paymethod_order_amount)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_passwd_free_pay_switcher).getVisibility());
        // On the password page the password-free switch is visible while the done button is
        // hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btn_done).getVisibility());

        // "切换验证方式" replaces the password page with the SMS page.
        Epay.text(root, "切换验证方式").performClick();
        Epay.await(() -> Epay.page(activity) instanceof PaySmsFragment);
        root = Epay.page(activity).requireView();
        // The third text view inside the ftb header carries the SMS page's title.
        assertEquals("输入短信验证码", Epay.texts(root.findViewById(R.id.ftb)).get(2).getText().toString());
        ((EditText) root.findViewById(R.id.et_pay_input)).setText("123456");
        // No button is pressed: a full six-digit code submits pay.htm by itself.
        Epay.await(() -> !Epay.calls(server, "pay.htm").isEmpty());
        JSONObject pay = server.calls("pay.htm").get(0);
        // Because the user switched, the request flags the switch and lists QUICK_PAY_SMS as its
        // verification.
        assertTrue(pay.getBoolean("frontSwitchedVerifyItem"));
        assertEquals("QUICK_PAY_SMS", pay.getJSONArray("baseVerifyItemList").getString(0));
        assertEquals("qp-5", pay.getString("quickPayId"));
        assertEquals("order-5", pay.getString("orderId"));
        // The switch was left off, so the request has no openPasswordFreePay key and one
        // reject_free_pay.htm tells the server the offer was declined.
        assertFalse(pay.has("openPasswordFreePay"));
        assertEquals(1, server.calls("reject_free_pay.htm").size());
        payUnpaid(activity, results);
    }

    @Test
    public void refusedAmountUnticksPasswordFreePaymentOnce() throws Exception {
        EpayServer server = Epay.server();
        List<EpayEvent> results = new ArrayList<>();
        PayingActivity activity = cashier(server, results);
        CheckBox agree = Epay.page(activity).requireView().findViewById(R.id.cb_addcard_agree_pact);
        // the order is gone by the time the amount is asked again
        server.orders.remove("order-5");
        // Ticking the box asks get_pay_amount.htm. With order-5 gone the server refuses, and the
        // box is unticked again.
        agree.setChecked(true);
        Epay.await(() -> !agree.isChecked());
        // Waits one more second so that any re-ticking or a repeated amount request would show up.
        // There is exactly one get_pay_amount.htm.
        long end = System.currentTimeMillis() + 1000;
        Epay.await(() -> System.currentTimeMillis() > end);
        assertFalse(agree.isChecked());
        assertEquals(1, server.calls("get_pay_amount.htm").size());
    }

    @Test
    public void doneOnAnUnfinishedSmsCodeDoesNotPay() throws Exception {
        EpayServer server = Epay.server();
        List<EpayEvent> results = new ArrayList<>();
        PayingActivity activity = cashier(server, results);
        Epay.text(Epay.page(activity).requireView(), "切换验证方式").performClick();
        Epay.await(() -> Epay.page(activity) instanceof PaySmsFragment);
        EditText input = Epay.page(activity).requireView().findViewById(R.id.et_pay_input);
        input.setText("123");
        // Done on a three-digit code submits nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setText("123456");
        payUnpaid(activity, results);
        // Only the completed code paid, so pay.htm was called exactly once.
        assertEquals(1, server.calls("pay.htm").size());
    }

    @Test
    public void choosingPasswordFreePaymentAsksTheAmountAndPaysWithIt() throws Exception {
        EpayServer server = Epay.server();
        List<EpayEvent> results = new ArrayList<>();
        PayingActivity activity = cashier(server, results);
        View root = Epay.page(activity).requireView();
        ((CheckBox) root.findViewById(R.id.cb_addcard_agree_pact)).setChecked(true);
        // Ticking the box asks the amount with openPasswordFreePay=true.
        Epay.await(() -> !Epay.calls(server, "get_pay_amount.htm").isEmpty());
        assertTrue(server.calls("get_pay_amount.htm").get(0).getBoolean("openPasswordFreePay"));
        TextView button = root.findViewById(R.id.btn_done);
        // The done button appears only after the amount has come back, labelled "同意协议并支付", with
        // the protocol text shown.
        Epay.await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("同意协议并支付", button.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_protocol).getVisibility());

        ((EditText) root.findViewById(R.id.et_pay_input)).setText("pass1234");
        // The password does not submit itself here; the done button has to be pressed.
        button.performClick();
        Epay.await(() -> !Epay.calls(server, "pay.htm").isEmpty());
        JSONObject pay = server.calls("pay.htm").get(0);
        // The payment turns password-free payment on with PAY_PASSWORD as its verification, and no
        // refusal is sent.
        assertTrue(pay.getBoolean("openPasswordFreePay"));
        assertEquals("PAY_PASSWORD", pay.getString("baseVerifyItem"));
        assertTrue(server.calls("reject_free_pay.htm").isEmpty());
        payUnpaid(activity, results);
    }
}
