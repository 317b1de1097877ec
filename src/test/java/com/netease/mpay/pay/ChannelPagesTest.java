package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.Epay;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.mpay.R;
import com.ss.android.dypay.api.DyPay;

import localserver.EpayServer;
import localserver.LocalServer;
import localserver.MpayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each channel's pay page, from the game's pay call at the first checkstand: the channel's app or SDK answers unpaid
 * (or paid where the test says so), the result page hands an unpaid order back to the checkstand, and the game hears
 * how the pay ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagesTest {
    /**
     * Only the Douyin test sets paid to true, so without this reset a later Douyin pay in the same
     * run would succeed.
     */
    @After
    public void unpaid() {
        DyPay.setPaid(false);
    }

    /**
     * The server lists just the one channel, so the list shows a single row, found by its label;
     * tapping pay opens that channel's page.
     */
    private static PayScreens payWith(String key, String name, String orderId) throws Exception {
        PayScreens screens = new PayScreens(pay -> pay.payMethods = new JSONArray().put(MpayServer.PaySettings.channel(key, name))).pay(orderId);
        screens.clickItem(R.id.netease_mpay__main_channel_list, name);
        screens.click(R.id.netease_mpay__pay);
        return screens;
    }

    /** The channel did not pay: the checkstand shows again, and closing it cancels the game's pay. */
    private static void backAtTheCheckstandThenCancelled(PayScreens screens, String channelPage) throws Exception {
        // awaitBackAt also needs channelPage among the opened pages, so the checkstand shown
        // before the channel page was opened does not count.
        screens.awaitBackAt("SelectPayChannelActivity", channelPage);
        // Backing out of the checkstand ends the pay, and the game's checkOrderDone then reports
        // USER_CANCEL.
        screens.top().onBackPressed();
        JSONObject done = screens.checkOrderDone();
        assertEquals("USER_CANCEL", done.getString("result"));
    }

    /**
     * A null payMethod skips the pay_method check, so any request whose path ends with the given
     * path counts.
     */
    private static boolean asked(PayScreens screens, String path, String payMethod) {
        for (LocalServer.Request request : screens.server.server.requests()) {
            if (request.path.endsWith(path) && (payMethod == null || payMethod.equals(request.params.get("pay_method")))) {
                return true;
            }
        }
        return false;
    }

    /** The channel's pay page (from the server) hands the pay to the channel's app by a link; the player comes back. */
    private static void payOnThePageThenInTheApp(PayScreens screens, String page, String link, String channelPage) throws Exception {
        // The wait holds until the web view exists and has loaded some URL, because the page URL
        // comes from the server asynchronously.
        screens.await(a -> a.findViewById(R.id.netease_mpay__link_pay_webview) != null
                && shadowOf((WebView) a.findViewById(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl() != null);
        WebView view = screens.top().findViewById(R.id.netease_mpay__link_pay_webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith(page));
        // A true return means the web view's client takes the app link itself instead of loading
        // it in the view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        // outsideAppAndBack pauses and stops the top screen, runs 500 ms, then resumes it, as if
        // the player had returned from the pay app.
        screens.run(1000);
        screens.outsideAppAndBack();
        backAtTheCheckstandThenCancelled(screens, channelPage);
    }

    @Test
    public void weixinH5PageHandsThePayToWeChat() throws Exception {
        // The package is installed on the device first, so the page finds WeChat present and hands
        // the pay to it.
        PayScreens.install("com.tencent.mm");
        payOnThePageThenInTheApp(payWith("weixinpay", "WeChat", "order42"), "/pages/weixinpay?order=order42",
                "weixin://wap/pay?prepayid=order42", "WeixinPayActivity");
    }

    @Test
    public void qqWalletPageHandsThePayToQq() throws Exception {
        PayScreens.install("com.tencent.mobileqq");
        payOnThePageThenInTheApp(payWith("tenpay", "QQ wallet", "order43"), "/pages/tenpay?order=order43",
                "mqqapi://forward/url?order=order43", "TenpayActivity");
    }

    /** The channel's page asks the server for the payment (the call), and its SDK answers unpaid. */
    private static void unpaidAtTheChannel(String key, String name, String orderId, String call, String channelPage) throws Exception {
        PayScreens screens = payWith(key, name, orderId);
        screens.awaitBackAt("SelectPayChannelActivity", channelPage);
        // For Alipay the call is "", so the path must end "/orders/order41/payments" and
        // pay_method must be "alipay". For UnionPay it ends "/payments/yunshanfu" and any
        // pay_method passes.
        assertTrue(asked(screens, "/orders/" + orderId + "/payments" + call, call.isEmpty() ? key : null));
        backAtTheCheckstandThenCancelled(screens, channelPage);
    }

    @Test
    public void alipaySdkFails() throws Exception {
        unpaidAtTheChannel("alipay", "Alipay", "order41", "", "AlipayActivity");
    }

    @Test
    public void huabeiAsksForTheHuabeiPaymentAndAlipayFails() throws Exception {
        unpaidAtTheChannel("huabei", "Huabei", "order40", "", "HuaBeiActivity");
    }

    @Test
    public void bankCardGoesToTheEpayServerAndFails() throws Exception {
        EpayServer epay = Epay.serverWithOrder("order44");
        PayScreens screens = payWith("bankcard", "Bank card", "order44");
        // the server's epay login of the user pays the order in the epay SDK's cashier: unpaid
        Epay.payWithPassword((PayingActivity) screens.await(a -> Epay.page(a) != null));
        // The client asked the mpay server for the payment result after the epay cashier finished.
        assertTrue(asked(screens, "/orders/order44/payments/result", null));
        JSONObject pay = epay.calls("pay.htm").get(0);
        assertEquals("order44", pay.getString("orderId"));
        assertEquals("order44", pay.getString("sessionId"));
        backAtTheCheckstandThenCancelled(screens, "BankCardPayActivity");
    }

    @Test
    public void unionPayAnswersUnpaid() throws Exception {
        unpaidAtTheChannel("yunshanfu", "UnionPay", "order45", "/yunshanfu", "YunShanFuPayActivity");
    }

    @Test
    public void douyinPaysWhenTheTestSaysSo() throws Exception {
        // @After resets this flag, so the Douyin SDK answers paid only in this test.
        DyPay.setPaid(true);
        PayScreens screens = payWith("douyinpay", "Douyin", "order46");
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);
        JSONObject done = screens.checkOrderDone();
        assertEquals("SUCCESS", done.getString("result"));
    }

    @Test
    public void qrCodePageFindsTheOrderPaidOnceScanned() throws Exception {
        PayScreens screens = payWith("alipayqr", "Alipay QR", "order47");
        screens.awaitView(R.id.netease_mpay__img_qr_code);
        // the player scans the code and pays with another phone
        screens.server.pay.paidOrders.add("order47");
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void mobileCardIsReportedAndTheOrderStaysUnpaid() throws Exception {
        PayScreens screens = payWith("mobilecard", "Mobile card", "order48");
        // The price row chosen here is the one whose number later comes back in the report's
        // status.
        screens.clickItem(R.id.netease_mpay__mcard_price_list, "50元");
        ((EditText) screens.awaitView(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) screens.awaitView(R.id.netease_mpay__mcard_card_num2)).setText("998877");
        screens.click(R.id.netease_mpay__pay);
        screens.awaitBackAt("SelectPayChannelActivity", "McardActivity");
        // The loop keeps the last matching report, if several were sent.
        LocalServer.Request report = null;
        for (LocalServer.Request request : screens.server.server.requests()) {
            if (request.path.endsWith("/orders/order48/payments/report")) {
                report = request;
            }
        }
        // Choosing "50元" gives status "50", and the first field's text, the card number, is sent
        // as reason.
        assertEquals("50", report.params.get("status"));
        assertEquals("1234567890", report.params.get("reason"));
        backAtTheCheckstandThenCancelled(screens, "McardActivity");
    }

    @Test
    public void closingTheMobileCardPageCancelsThePay() throws Exception {
        PayScreens screens = payWith("mobilecard", "Mobile card", "order50");
        screens.awaitView(R.id.netease_mpay__mcard_card_num1);
        screens.click(R.id.netease_mpay__title_close);
        assertEquals("USER_CANCEL", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void mobileCardDepositIsReportedAndTheECardStaysShort() throws Exception {
        // The checkstand lists the e-card first and the mobile card second, so both can be picked
        // from the same list.
        PayScreens screens = new PayScreens(pay -> pay.payMethods = new JSONArray().put(MpayServer.PaySettings.channel("ecard", "E-card"))
                .put(MpayServer.PaySettings.channel("mobilecard", "Mobile card"))).pay("order49");
        screens.clickItem(R.id.netease_mpay__main_channel_list, "E-card");
        screens.click(R.id.netease_mpay__pay);
        // item finds the row that shows "60点", and the tap goes to that row's select view, which
        // starts a deposit.
        screens.click(screens.item(R.id.netease_mpay__depoist_amount_list, "60点").findViewById(R.id.netease_mpay__select));
        screens.clickItem(R.id.netease_mpay__main_channel_list, "Mobile card");
        screens.click(R.id.netease_mpay__pay);
        // the deposit's amount is the card's value: the card's number and password are reported
        assertEquals("￥6.00", ((TextView) screens.awaitView(R.id.netease_mpay__mcard_price)).getText().toString());
        ((EditText) screens.awaitView(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) screens.awaitView(R.id.netease_mpay__mcard_card_num2)).setText("998877");
        screens.click(R.id.netease_mpay__pay);
        // the operator checks the card later: the deposit is unknown, the checkstand shows the e-card still short
        screens.awaitBackAt("SelectPayChannelActivity", "McardDepositActivity");
        // The deposit's order id joins order49 with the ¥6.00 amount, its dot written as an
        // underscore.
        assertTrue(asked(screens, "/orders/order49-deposit6_00/payments/report", null));
        // The pay button still shows the top-up label, so the e-card was not credited.
        assertEquals("去充值", ((TextView) screens.awaitView(R.id.netease_mpay__pay)).getText().toString());
    }
}
