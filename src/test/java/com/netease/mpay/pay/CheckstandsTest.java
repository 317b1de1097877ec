package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;


import com.netease.epay.Epay;
import com.netease.mpay.R;

import localserver.EpayServer;
import localserver.MpayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checkstands that the account's pay style (the server's login config) selects, from the game's pay call. */
@RunWith(RobolectricTestRunner.class)
public class CheckstandsTest {
    @Test
    public void secondCheckstandStaysAfterAnUnpaidChannelAndFindsTheOrderPaidLater() throws Exception {
        EpayServer epay = Epay.serverWithOrder("order21");
        PayScreens screens = new PayScreens(pay -> pay.payStyleV2 = true).pay("order21");
        screens.awaitView(R.id.netease_mpay__pay_checkstand2);
        screens.clickItem(R.id.netease_mpay__main_channel_list, "Bank card");
        screens.click(R.id.netease_mpay__pay);
        // the user leaves the epay SDK's cashier unpaid
        screens.await(a -> Epay.page(a) != null).onBackPressed();
        screens.awaitView(R.id.netease_mpay__pay_checkstand2);

        // the order is paid elsewhere (by the test): the checkstand's polling finds it
        screens.server.pay.paidOrders.add("order21");
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);
        JSONObject done = screens.checkOrderDone();
        assertEquals(0, done.getInt("code"));
        assertEquals("SUCCESS", done.getString("result"));
    }

    @Test
    public void thirdCheckstandShowsAlipaysCodeInItsRowAndFindsTheOrderPaid() throws Exception {
        PayScreens screens = new PayScreens(pay -> {
            pay.payStyle = 3;
            pay.payMethods = new JSONArray().put(MpayServer.PaySettings.channel("alipay", "Alipay"))
                    .put(MpayServer.PaySettings.channel("alipayqr", "Alipay QR"));
        }).pay("order31");
        screens.awaitView(R.id.netease_mpay__pay_checkstand3);
        // the Alipay app is not installed: the two Alipay channels of the same price are one row, with the code to scan
        screens.clickItem(R.id.netease_mpay__pay_rv_port_list, "Alipay");
        screens.awaitView(R.id.netease_mpay__img_qr_code);

        screens.server.pay.paidOrders.add("order31");
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }
}
