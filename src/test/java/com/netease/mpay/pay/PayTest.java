/*
 * Drives the pay flow from checkstand to game result under Robolectric. Each test builds a
 * PayScreens, optionally tweaking the server's pay settings, and starts an order by id. It then
 * clicks through the pages by resource id and reads what the game was told through checkOrderDone.
 * The test plays the paying side itself by adding ids to the server's paidOrders once the page
 * that checks the order is showing, so those adds come after the matching awaitView. The epay
 * cases prepare an EpayServer for the same order id first and read back the calls it received.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.Epay;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.mpay.R;
import com.netease.ntunisdk.SdkNetease;

import localserver.EpayServer;
import localserver.MpayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game pays through the netease channel's mpay: the checkstand, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Test
    public void checkstandShowsTheOrderAndClosingCancelsThePay() throws Exception {
        // With the settings left as the server has them, the checkstand shows this order's amount
        // as ￥6.00.
        PayScreens screens = new PayScreens().pay("order1");
        TextView amount = (TextView) screens.awaitView(R.id.netease_mpay__order_amount);
        assertEquals("￥6.00", amount.getText().toString());

        // The activity is held before the back press so that isFinishing can still be checked on
        // it once the result has gone back to the game.
        Activity checkstand = screens.top();
        checkstand.onBackPressed();
        JSONObject done = screens.checkOrderDone();
        assertEquals("order1", done.getString("orderId"));
        // A back press from the checkstand gives code 4 with USER_CANCEL; compare code 1 with
        // PAY_CHANNEL_ERROR in the epay failure below.
        assertEquals(4, done.getInt("code"));
        assertEquals("USER_CANCEL", done.getString("result"));
        assertTrue(checkstand.isFinishing());
    }

    @Test
    public void epayCashierAnswersUnpaidAndTheResultPageReturnsTheFailure() throws Exception {
        // The epay side has to know order2 before the flow reaches its cashier, and
        // calls("pay.htm") later shows what that cashier sent.
        EpayServer epay = Epay.serverWithOrder("order2");
        PayScreens screens = new PayScreens().pay("order2");
        screens.clickItem(R.id.netease_mpay__main_channel_list, "Bank card");
        screens.click(R.id.netease_mpay__pay);
        // the epay SDK's cashier of the order: the user pays with the password, the epay server answers unpaid
        Epay.payWithPassword((PayingActivity) screens.await(a -> Epay.page(a) != null));
        // The first pay.htm call carries the mpay order id, which shows that the id reached the
        // epay SDK unchanged.
        assertEquals("order2", epay.calls("pay.htm").get(0).getString("orderId"));
        View failure = screens.awaitView(R.id.netease_mpay__order_result);
        assertEquals(View.VISIBLE, failure.getVisibility());

        // The failure is reported to the game only when the player leaves the result page by its
        // return button.
        screens.click(R.id.netease_mpay__return_game);
        JSONObject done = screens.checkOrderDone();
        assertEquals(1, done.getInt("code"));
        assertEquals("PAY_CHANNEL_ERROR", done.getString("result"));
    }

    @Test
    public void eCardShortOfBalanceDepositsTheChosenAmountThenPaysOnTheECardPage() throws Exception {
        // Only two channels are offered: the e-card, and Alipay QR, which is then used to pay the
        // e-card's deposit.
        PayScreens screens = new PayScreens(pay -> {
            pay.payStyleV2 = true;
            pay.payMethods = new JSONArray().put(MpayServer.PaySettings.channel("ecard", "E-card"))
                    .put(MpayServer.PaySettings.channel("alipayqr", "Alipay QR"));
        }).pay("order51");
        screens.clickItem(R.id.netease_mpay__main_channel_list, "E-card");
        screens.click(R.id.netease_mpay__pay);
        // the amounts of the server's config; the deposit order is paid by scanning its code
        assertEquals("一卡通余额需至少60点", ((TextView) screens.awaitView(R.id.netease_mpay__order_price_of_amount)).getText().toString());
        // The 60-point choice starts a deposit order of ￥6.00 with an id of its own,
        // order51-deposit6_00, which is the id the server must later find paid, not order51.
        screens.click(screens.item(R.id.netease_mpay__depoist_amount_list, "60点").findViewById(R.id.netease_mpay__select));
        assertEquals("￥6.00", ((TextView) screens.awaitView(R.id.netease_mpay__order_amount)).getText().toString());
        screens.clickItem(R.id.netease_mpay__main_channel_list, "Alipay QR");
        screens.click(R.id.netease_mpay__pay);
        screens.awaitView(R.id.netease_mpay__img_qr_code);
        // The deposit is marked paid only after the QR code shows, so the page that is waiting on
        // it finds it paid and moves to its success message.
        screens.server.pay.paidOrders.add("order51-deposit6_00");
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);

        // back at the checkstand, the e-card now covers the order: its pay page (the server's) pays it and closes
        screens.awaitView(R.id.netease_mpay__pay_checkstand2);
        screens.click(R.id.netease_mpay__pay);
        // The wait holds until the link-pay web view exists and its last loaded URL ends with
        // /pages/ecard_pay. String.valueOf turns a URL that is not loaded yet into the text null,
        // so endsWith never throws while waiting.
        screens.await(a -> a.findViewById(R.id.netease_mpay__link_pay_webview) != null && String.valueOf(
                shadowOf((WebView) a.findViewById(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl()).endsWith("/pages/ecard_pay"));
        // The order is marked paid before the page's closeWindow call, so the check made on
        // closing finds it paid and shows the result naming order order51.
        screens.server.pay.paidOrders.add("order51");
        screens.pageCalls("{\"method\":\"closeWindow\"}");
        assertEquals("order order51", ((TextView) screens.awaitView(R.id.netease_mpay__product_name)).getText().toString());
        screens.click(R.id.netease_mpay__return_game);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }
    @Test
    public void paymentManagementOpensFromTheUserCentreAndLoadsAgainWhenTheUserComesBackToIt() throws Exception {
        // The server's user-centre entries get one more, keyed payment_manage, which the entry
        // selector below lists by its title.
        PayScreens screens = new PayScreens(pay -> pay.userCentreEntries.put(new JSONObject(java.util.Map.of("key", "payment_manage", "title", "Payment management"))));
        ((SdkNetease) screens.game.sdk()).ntOpenManager();
        screens.clickItem(R.id.netease_mpay__entry_selector_options, "Payment management");
        String manage = screens.server.url() + "/pages/payment_manage";
        WebView page = (WebView) screens.await(a -> a.findViewById(R.id.netease_mpay__link_pay_webview) != null && manage.equals(
                shadowOf((WebView) a.findViewById(R.id.netease_mpay__link_pay_webview)).getLastLoadedUrl())).findViewById(R.id.netease_mpay__link_pay_webview);
        // The management page is held in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screens.top().getRequestedOrientation());

        // the player opens one of the payments and comes back: the management page loads again
        for (String url : new String[]{manage, screens.server.url() + "/pages/payment_detail"}) {
            // Each URL is pushed into the web view's history and its start is signalled, as when
            // the player opens the list and then one payment's detail.
            shadowOf(page).pushEntryToHistory(url);
            shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        }
        // Neither the first start of the management page nor the detail page's start reloads
        // anything.
        assertEquals(0, shadowOf(page).getReloadInvocations());
        page.goBack();
        shadowOf(page).getWebViewClient().onPageStarted(page, manage, null);
        // Going back and starting the management URL again is what reloads it: the count goes from
        // 0 to 1.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        screens.top().onBackPressed();
        // The back press leaves PaymentManageActivity and the flow is expected back at
        // UserCenterActivity.
        screens.awaitBackAt("UserCenterActivity", "PaymentManageActivity");
    }

    /** The player pays the order with the channel for which the account opened one-step pay. */
    private static PayScreens oneStepPay(String key, String name, String orderId) throws Exception {
        // A single enabled channel with opened_one_step_pay set to true; the key and name come
        // from the caller so the Alipay and epay tests share it.
        PayScreens screens = new PayScreens(pay -> pay.payMethods = new JSONArray().put(new JSONObject(java.util.Map.of(
                "key", key, "name", name, "enabled", true, "opened_one_step_pay", true)))).pay(orderId);
        screens.clickItem(R.id.netease_mpay__main_channel_list, name);
        screens.click(R.id.netease_mpay__pay);
        return screens;
    }

    @Test
    public void oneStepPayChargesTheChannelTheAccountOpenedItFor() throws Exception {
        PayScreens screens = oneStepPay("alipay", "Alipay", "order71");
        // the account's Alipay is charged (the billing side: the test's call); the result page finds the order paid
        screens.awaitView(R.id.netease_mpay__pay_wait_result);
        // The order is marked paid only once the wait-result view shows, the point at which the
        // flow starts looking for the order's state.
        screens.server.pay.paidOrders.add("order71");
        // The success message names Alipay's one-step pay, not the generic pay success.
        assertEquals("支付宝一键支付成功", ((TextView) screens.awaitView(R.id.netease_mpay__pay_success_message)).getText().toString());
        screens.click(R.id.netease_mpay__return_game);
        assertEquals("SUCCESS", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void oneStepEpayHandsTheAccountsEpayLoginToTheEpaySdkWhoseUnpaidAnswerFailsThePay() throws Exception {
        // As in the two-step cashier test, the epay server is prepared for order72 before the flow
        // reaches it.
        EpayServer epay = Epay.serverWithOrder("order72");
        PayScreens screens = oneStepPay("epay", "Bank card", "order72");
        // the epay SDK pays the order as the account (the server's epay login); it answers unpaid
        Epay.payWithPassword((PayingActivity) screens.await(a -> Epay.page(a) != null));
        assertEquals("order72", epay.calls("pay.htm").get(0).getString("orderId"));
        screens.awaitView(R.id.netease_mpay__order_result);
        screens.click(R.id.netease_mpay__return_game);
        // An unpaid answer from epay ends one-step pay with PAY_CHANNEL_ERROR, the same as the
        // two-step epay pay.
        assertEquals("PAY_CHANNEL_ERROR", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void leavingTheCheckstandAsksFirstAsOftenADayAsTheServerSays() throws Exception {
        // With exitLimit at 1, the first back press of the day asks before leaving and the second
        // does not.
        PayScreens screens = new PayScreens(pay -> pay.exitLimit = 1).pay("order3");
        screens.awaitView(R.id.netease_mpay__order_amount);
        screens.top().onBackPressed();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("订单尚未支付，确定放弃支付吗？", ((TextView) ask.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        // The positive button keeps the player on the checkstand: the dialog goes away and the
        // activity is not finishing.
        screens.click(ask.findViewById(R.id.netease_mpay__alert_positive));
        assertTrue(!ask.isShowing() && !screens.top().isFinishing());
        // asked once today already: the checkstand closes at once
        screens.top().onBackPressed();
        // The one allowed prompt was used, so this back press ends the pay at once with
        // USER_CANCEL and shows no dialog.
        assertEquals("USER_CANCEL", screens.checkOrderDone().getString("result"));
    }

    @Test
    public void eCardDepositWithACardFillsTheBalanceThatPaysTheOrder() throws Exception {
        // The card number and password typed below match the one card the helper gives the server,
        // worth 100 points.
        PayScreens screens = openECardDeposit("order52");
        ((EditText) screens.awaitView(R.id.netease_mpay__ecard_card_num1)).setText("1234567890123");
        ((EditText) screens.awaitView(R.id.netease_mpay__ecard_card_num2)).setText("6543210");
        screens.click(R.id.netease_mpay__deposit);
        screens.awaitView(R.id.netease_mpay__pay_success_message);
        screens.click(R.id.netease_mpay__return_game);

        // back at the checkstand, the card's 100 points cover the order: the e-card pays it on its page
        screens.awaitView(R.id.netease_mpay__pay_checkstand2);
        screens.click(R.id.netease_mpay__pay);
        // The wait ends when the page on top is EcardActivity, the e-card's own pay page.
        screens.await(a -> "EcardActivity".equals(screens.page()));
        // After the deposit the server's e-card map is empty: the one card it held was used up.
        assertTrue(screens.server.pay.ecards.isEmpty());
    }

    @Test
    public void closingTheECardDepositPageCancelsThePay() throws Exception {
        PayScreens screens = openECardDeposit("order53");
        screens.awaitView(R.id.netease_mpay__ecard_card_num1);
        // Closing the deposit page by its title close button ends the whole pay as USER_CANCEL,
        // not just the deposit page.
        screens.click(R.id.netease_mpay__title_close);
        assertEquals("USER_CANCEL", screens.checkOrderDone().getString("result"));
    }

    /** Opens the e-card deposit page from the checkstand of an order that only the e-card pays; the server knows one e-card. */
    private static PayScreens openECardDeposit(String orderId) throws Exception {
        PayScreens screens = new PayScreens(pay -> {
            pay.payStyleV2 = true;
            pay.payMethods = new JSONArray().put(MpayServer.PaySettings.channel("ecard", "E-card"));
            // The card 1234567890123 maps to its password 6543210 and to its value of 100 points,
            // in that order.
            pay.ecards.put("1234567890123", new String[]{"6543210", "100"});
        }).pay(orderId);
        screens.clickItem(R.id.netease_mpay__main_channel_list, "E-card");
        screens.click(R.id.netease_mpay__pay);
        // This picks depositing with a card; callers then fill in the number and password fields
        // or close the page.
        screens.click(R.id.netease_mpay__deposit_ecard_channel);
        return screens;
    }
}
