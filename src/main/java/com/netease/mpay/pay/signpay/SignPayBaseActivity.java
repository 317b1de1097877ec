/*
 * Holds the launch helpers shared by sign-pay pages. Each helper wraps the page's common intent
 * data, plus the sign method, order id or pay channel it is given, into a typed intent and starts
 * the matching activity through ActivityLauncher. Three of the helpers first read a fresh
 * CommonConfig from GlobalConfigStore and pass its polling interval and timeout for the QR-code
 * pay result type. PendingSignPay keeps an order id and a sign method between calls, so that
 * start() can later open the load-result page with them.
 */
package com.netease.mpay.pay.signpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityType;
import com.netease.mpay.BasePage;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelIntentData;
import com.netease.mpay.intent.SignMethodOrderIntentData;
import com.netease.mpay.intent.SignMethodPollingIntentData;
import com.netease.mpay.intent.SignMethodsData;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.CommonConfig.PayResultType;
import com.netease.mpay.storage.store.GlobalConfigStore;

public abstract class SignPayBaseActivity<T extends IntentData> extends BasePage<T> {
    public SignPayBaseActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Fixed result type under which every helper here looks up the polling interval and timeout in
     * CommonConfig.
     */
    final PayResultType payResultType = PayResultType.QR_CODE_PAY_RESULT;


    /**
     * Hands the whole server sign-method list to the channel selection page; no polling settings
     * are attached.
     */
    protected void startSignChannelSelect(SignMethodsResp signMethods) {
        ActivityLauncher.launch(activity,
                ActivityType.SignChannelSelectActivity,
                new SignMethodsData(intentData.getCommonData(), signMethods), null, 3);
    }

    protected void startSignPayLoadResult(SignMethodsResp.SignMethod signMethod, String orderId) {
        CommonConfig config = new GlobalConfigStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity,
                ActivityType.SignPayLoadResultActivity,
                new SignMethodOrderIntentData(intentData.getCommonData(),
                        config.getPollingInterval(payResultType),
                        config.getPollingTimeout(payResultType),
                        signMethod, orderId), null, 2);
    }

    /**
     * Unlike the other helpers, carries the chosen pay channel together with the game and product
     * names instead of a sign method.
     */
    protected void startSignPayDispatchPayChannel(OrderInit.PayChannel chosenChannel, String orderId, String gameName, String productName) {
        CommonConfig config = new GlobalConfigStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity,
                ActivityType.SignPayDispatchPayChannelActivity,
                new PayChannelIntentData(intentData.getCommonData(),
                        config.getPollingInterval(payResultType),
                        config.getPollingTimeout(payResultType),
                        chosenChannel, orderId, gameName, productName),
                null, 2);
    }

    protected void startSignPayDispatchQrCode(SignMethodsResp.SignMethod signMethod, String orderId) {
        CommonConfig config = new GlobalConfigStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity,
                ActivityType.SignPayDispatchQrCodeActivity,
                new SignMethodPollingIntentData(intentData.getCommonData(),
                        config.getPollingInterval(payResultType),
                        config.getPollingTimeout(payResultType),
                        signMethod, orderId), null, 2);
    }


    protected class PendingSignPay {
        /**
         * Sets the order id and clears any earlier sign method, so a later start() passes a null
         * method unless setSignMethod is called after this.
         */
        PendingSignPay setPayload(String orderId) {
            this.orderId = orderId;
            this.signMethod = null;
            return this;
        }

        PendingSignPay setSignMethod(SignMethodsResp.SignMethod signMethod) {
            this.signMethod = signMethod;
            return this;
        }

        PendingSignPay setPayloadAndMethod(String orderId, SignMethodsResp.SignMethod signMethod) {
            this.orderId = orderId;
            this.signMethod = signMethod;
            return this;
        }

        /**
         * Uses whatever fields were last set; with neither set, both arguments are null.
         */
        void start() {
            startSignPayLoadResult(signMethod, orderId);
        }

        String orderId;
        SignMethodsResp.SignMethod signMethod;
    }
}
