/*
 * Covers sign pay from the game: orders started with the SIGN_PAY kind through PayScreens, and the
 * contracts page opened by ntExtendFunc with methodId signChannel. The server's contracts and
 * signMethods arrays decide what each page offers. The test then plays the billing side by
 * replacing contracts and adding to paidOrders once the relevant view shows, and checks the result
 * text and what the game is told.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.ntunisdk.NeteaseLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Sign pay from the game: an order paid by the account's signed contract, and the contracts' page (end one, sign one). */
@RunWith(RobolectricTestRunner.class)
public class SignPayTest {
    @Test
    public void signPayOrderIsPaidByTheSignedContract() throws Exception {
        // One signed contract with support_realtime true; the order page names it and confirming
        // charges that contract.
        PayScreens screens = new PayScreens(pay -> pay.contracts = new JSONArray().put(new JSONObject(
                Map.of("sign_type", 1, "sign_type_name", "Alipay contract", "support_realtime", true)))).pay("order61", "SIGN_PAY");
        assertEquals("Alipay contract", ((TextView) screens.awaitView(R.id.netease_mpay__channel_name)).getText().toString());
        screens.click(R.id.netease_mpay__confirm_pay);
        // the billing side charges the contract (the test's call); the flow finds the order paid
        assertTrue(screens.server.server.requests().stream().anyMatch(r -> r.path.endsWith("/orders/order61/payments/signpay")));
        // The order is marked paid only after the charge request, so the result page reads it as
        // paid.
        screens.server.pay.paidOrders.add("order61");
        assertEquals("Sign pay success", ((TextView) screens.awaitView(R.id.netease_mpay__result_text)).getText().toString());
        screens.click(R.id.netease_mpay__ok);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void signPayOrderWithoutAContractSignsOneByQrCodeAndPays() throws Exception {
        // There are no contracts, only one sign method with response_type QR_CODE, so the order
        // page shows the method's name, WeChat, rather than a contract's name.
        PayScreens screens = new PayScreens(pay -> pay.signMethods = new JSONArray().put(new JSONObject(Map.of("sign_type", 2,
                "sign_type_name", "WeChat contract", "sign_method", 5, "sign_method_name", "WeChat", "response_type", "QR_CODE"))))
                .pay("order62", "SIGN_PAY");
        assertEquals("WeChat", ((TextView) screens.awaitView(R.id.netease_mpay__channel_name)).getText().toString());
        screens.click(R.id.netease_mpay__confirm_pay);
        // the player scans the code: the contract is signed and the order charged (the test's calls)
        screens.awaitView(R.id.netease_mpay__img_qr_code);
        // Both the signing and the charge are done by the test after the code shows: the server
        // now lists the WeChat contract and the paid order, which leads to the Sign pay success
        // text.
        screens.server.pay.contracts = new JSONArray().put(new JSONObject(Map.of("sign_type", 2, "sign_type_name", "WeChat contract")));
        screens.server.pay.paidOrders.add("order62");
        assertEquals("Sign pay success", ((TextView) screens.awaitView(R.id.netease_mpay__result_text)).getText().toString());
        screens.click(R.id.netease_mpay__ok);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void signChannelPageEndsAContractAndSignsAnotherByQrCode() throws Exception {
        PayScreens screens = new PayScreens(pay -> {
            pay.contracts = new JSONArray().put(new JSONObject(Map.of("sign_type", 1, "sign_type_name", "Alipay contract")));
            pay.signMethods = new JSONArray().put(new JSONObject(Map.of("sign_type", 2, "sign_type_name", "WeChat contract",
                    "sign_method", 5, "sign_method_name", "WeChat", "response_type", "QR_CODE")));
        });
        // The contracts page opens from the game's extend call; its answer comes back through
        // extendFuncCall("signChannel") at the end.
        screens.game.sdk().ntExtendFunc("{\"methodId\":\"signChannel\"}");
        // the signed contract's options: end it
        screens.clickItem(R.id.netease_mpay__sign_pay_list, "Alipay contract");
        // Tapping the contract opens a popup whose un-sign option raises a confirm dialog, and
        // that dialog's positive button ends the contract.
        screens.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.netease_mpay__channel_un_sign));
        screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive));
        // The wait needs both the server's list to be empty and no view named Alipay contract left
        // on the page, so the list has been refreshed after the end.
        screens.await(a -> screens.server.pay.contracts.length() == 0 && NeteaseLogin.find(a.getWindow().getDecorView(), "Alipay contract") == null);

        // sign with WeChat: its code is scanned and the contract signed (the test's call)
        screens.clickItem(R.id.netease_mpay__sign_pay_list, "WeChat");
        screens.awaitView(R.id.netease_mpay__img_qr_code);
        screens.server.pay.contracts = new JSONArray().put(new JSONObject(Map.of("sign_type", 2, "sign_type_name", "WeChat contract")));
        assertEquals("Sign success", ((TextView) screens.awaitView(R.id.netease_mpay__result_text)).getText().toString());
        screens.click(R.id.netease_mpay__ok);
        // Closing the result with ok reports code 0 to the game's signChannel call.
        assertEquals(0, screens.extendFuncCall("signChannel").getInt("code"));
    }
}
