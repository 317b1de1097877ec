package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.mpay.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Sign pay: the game's sign pay order, paid by the account's signed contract or after signing one. */
@RunWith(RobolectricTestRunner.class)
public class SignPayTest {
    @Test
    public void signPayOrderIsPaidByTheSignedContract() throws Exception {
        PayScreens screens = new PayScreens(pay -> pay.contracts = new JSONArray().put(new JSONObject(
                Map.of("sign_type", 1, "sign_type_name", "Alipay contract", "support_realtime", true)))).pay("order61", "SIGN_PAY");
        assertEquals("Alipay contract", ((TextView) screens.awaitView(R.id.netease_mpay__channel_name)).getText().toString());
        screens.click(R.id.netease_mpay__confirm_pay);
        // the billing side charges the contract (the test's call); the flow finds the order paid
        assertTrue(screens.server.server.requests().stream().anyMatch(r -> r.path.endsWith("/orders/order61/payments/signpay")));
        screens.server.pay.paidOrders.add("order61");
        assertEquals("Sign pay success", ((TextView) screens.awaitView(R.id.netease_mpay__result_text)).getText().toString());
        screens.click(R.id.netease_mpay__ok);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }
}
