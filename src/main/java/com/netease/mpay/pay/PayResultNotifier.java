/*
 * Ends a payment screen with a result. The named helpers fix the result code for each outcome: 0
 * success, 1 channel error or failure, 2 unknown channel, 3 logout and 4 user cancel. Every path
 * ends in the seven-argument dispatchResult. That method reads the channel or callback from the
 * intent data, records channel statistics for order payments, finishes the activity with a
 * PayResultIntent and finally calls the payment callback if there is one.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.intent.PaymentIntent;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.StatsTracker;

public class PayResultNotifier {
    private Activity activity;
    private IntentData intentData;

    public PayResultNotifier(Activity activity, IntentData intentData) {
        this.activity = activity;
        this.intentData = intentData;
    }

    public void onUserCancel(PayResultIntent.RedirectDestination redirectTo) {
        dispatchResult(redirectTo,
                4,
                PaymentResult.USER_CANCEL,
                null);
    }

    public void onSuccess(PayResultIntent.RedirectDestination redirectTo) {
        dispatchResult(redirectTo,
                0,
                PaymentResult.SUCCESS,
                null);
    }

    public void onUnknownChannel(PayResultIntent.RedirectDestination redirectTo) {
        dispatchResult(redirectTo,
                2,
                PaymentResult.PAY_CHANNEL_UNKNOWN,
                null);
    }

    public void onChannelError(PayResultIntent.RedirectDestination redirectTo, String message) {
        dispatchResult(redirectTo,
                1,
                PaymentResult.PAY_CHANNEL_ERROR,
                message);
    }

    /**
     * Same code and result as onChannelError, but passes finish as true, which every other helper
     * leaves false.
     */
    public void onChannelFailed(PayResultIntent.RedirectDestination redirectTo, String message) {
        dispatchResult(redirectTo, 1,
                PaymentResult.PAY_CHANNEL_ERROR,
                message,
                false,
                true, null);
    }

    public void onLogout(PayResultIntent.RedirectDestination redirectTo, String message) {
        dispatchResult(redirectTo,
                3,
                PaymentResult.USER_LOGOUT,
                message);
    }

    public void dispatchResult(PayResultIntent.RedirectDestination redirectTo, int code, PaymentResult result, String message) {
        dispatchResult(redirectTo, code, result, message, false, false, null);
    }

    public void dispatchResult(PayResultIntent.RedirectDestination redirectTo, int code, PaymentResult result, String message, PaymentCallback.PayData payData) {
        dispatchResult(redirectTo, code, result, message, false, false, payData);
    }

    /**
     * What is gathered depends on the intent type. OrderPayIntent supplies the channel and
     * triggers stats when result is non-null, and PaymentIntent supplies the callback.
     * PayActivityData yields a new channel holding only its channelKey, and any other type leaves
     * both null.
     */
    public void dispatchResult(PayResultIntent.RedirectDestination redirectTo, int code, PaymentResult result,
                               String message, boolean userFixable, boolean finish, PaymentCallback.PayData payData) {
        OrderInit.PayChannel payChannel = null;
        PaymentCallback callback = null;
        if (intentData instanceof OrderPayIntent) {
            // trackChannelResult reads payMethod directly, so this branch needs a non-null
            // payChannel.
            payChannel = ((OrderPayIntent) intentData).payChannel;
            if (null != result) {
                trackChannelResult(payChannel, result, code, message);
            }
        }
        else if (intentData instanceof PaymentIntent) {
            callback = ((PaymentIntent) intentData).callback;
        }
        else if (intentData instanceof PayActivityData) {
            payChannel = new OrderInit.PayChannel();
            payChannel.payMethod = ((PayActivityData) intentData).channelKey;
        }

        PayResultIntent payResultIntent = new PayResultIntent(redirectTo, code, result, message, payChannel, userFixable, finish, payData);

        // The activity is finished first, so the caller's onFinish runs only after finishActivity
        // has returned.
        payResultIntent.finishActivity(activity);
        if (null != callback) {
            callback.onFinish(code, result, payData);
        }
    }

    /**
     * Records statistics only for bankcard, huabei, tenpay and weixinpay; an empty key or any
     * other channel records nothing. SUCCESS is logged as success and PAY_CHANNEL_UNKNOWN as
     * unknown with code and message. Every other result is logged as fail, so onUserCancel on a
     * weixinpay order is logged as fail with code 4.
     */
    private void trackChannelResult(OrderInit.PayChannel channel, PaymentResult result, int code, String message) {
        String channelKey = channel.payMethod;
        if (TextUtils.isEmpty(channelKey)) {
            return;
        }

        switch (channelKey) {
            case "bankcard":
            case "huabei":
            case "tenpay":
            case "weixinpay":
                if (PaymentResult.SUCCESS == result) {
                    StatsTracker.trackThirdAppSimple(activity, channelKey, "success");
                } else if (PaymentResult.PAY_CHANNEL_UNKNOWN == result) {
                    StatsTracker.trackThirdApp(activity, channelKey, "unknown", code, message);
                } else {
                    StatsTracker.trackThirdApp(activity, channelKey, "fail", code, message);
                }
                break;
            default:
                break;
        }
    }
}
