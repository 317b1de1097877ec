package com.netease.ntunisdk.h5payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.netease.epay.Epay;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.mpay.pay.PayScreens;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

import localserver.CashierServer;
import localserver.EpayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's order on the netease channel when the login config sends orders to the H5 cashier: the order's cashier
 * page opens, its epay pays in the epay SDK's pay flow (unpaid), and a page that does not load hands the order to
 * mpay's checkstand.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CashierOrderTest {
    private final CashierServer cashier = new CashierServer("log-key");

    public H5CashierOrderTest() throws Exception {
    }

    @After
    public void stop() {
        cashier.server.stop();
    }

    /** The game, logged in with the H5 cashier configured, pays its order whose data names the order's cashier page. */
    private PayScreens payAtTheCashier(String orderId) throws Exception {
        PayScreens screens = new PayScreens(pay -> pay.h5Checkstand = 1);
        OrderInfo order = new OrderInfo("product1");
        order.setSdkOrderId(orderId);
        order.setDataJson(new JSONObject().put("cashier_url", cashier.url() + "/cashier?orderId=" + orderId).toString());
        ((SdkBase) screens.game.sdk()).checkOrder(order);
        return screens;
    }

    @Test
    public void cashierPaysWithEpayAndTheOrderEndsUnpaid() throws Exception {
        EpayServer epay = Epay.serverWithOrder("h5order1");
        PayScreens screens = payAtTheCashier("h5order1");
        UniH5PayActivity page = (UniH5PayActivity) screens.await(a -> a instanceof UniH5PayActivity);
        WebView web = H5PaymentTest.webView(page);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(cashier.url() + "/cashier?orderId=h5order1&customParams="));

        // the page's script: it has loaded, and pays with epay
        H5PaymentTest.fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb0\",\"reqData\":{\"methodId\":\"notifyLoadFinish\"}}");
        H5PaymentTest.fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb1\",\"reqData\":{\"methodId\":\"openNativePay\","
                + "\"methodKey\":\"epay\",\"methodParams\":" + JSONObject.quote(new JSONObject().put("url", loaded).toString()) + "}}");
        Epay.payWithPassword((PayingActivity) screens.await(a -> Epay.page(a) != null));
        assertEquals("h5order1", epay.calls("pay.htm").get(0).getString("orderId"));
        screens.await(a -> a == page && String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("'cb1'"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"result\":1"));

        H5PaymentTest.fromPage(web, "{\"methodId\":\"execute_extend_func\",\"identifier\":\"cb2\",\"reqData\":{\"methodId\":\"closeNativePay\",\"code\":1}}");
        H5PaymentTest.fromPage(web, "{\"methodId\":\"closeWebView\"}");
        JSONObject done = screens.checkOrderDone();
        assertEquals("h5order1", done.getString("orderId"));
        assertEquals("USER_CANCEL", done.getString("result"));
    }

    @Test
    public void cashierPageThatDoesNotLoadHandsTheOrderToTheCheckstand() throws Exception {
        PayScreens screens = payAtTheCashier("h5order2");
        screens.await(a -> a instanceof UniH5PayActivity);
        // the page never tells it has loaded: after the load timeout the cashier rolls back
        screens.await(a -> "SelectPayChannelActivity".equals(screens.page()));
        screens.top().onBackPressed();
        JSONObject done = screens.checkOrderDone();
        assertEquals("h5order2", done.getString("orderId"));
        assertEquals("USER_CANCEL", done.getString("result"));
    }
}
