/*
 * Error handler for ChannelOrderCallback: retry reruns requestChannelPay with the same order and
 * channel. Errors report code 1 and logout code 3; unlike the other handlers, cancel also reports,
 * with code 4 and USER_CANCEL, each carrying the task message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class OrderErrorHandler implements BasePayActivity.ErrorHandler {
    final String errorMsg;
    final ChannelOrderCallback outer;

    OrderErrorHandler(ChannelOrderCallback outer, String errorMsg) {
        this.outer = outer;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError() {
        outer.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMsg);
    }

    @Override
    public void onRetry() {
        outer.payActivity.requestChannelPay(outer.orderId, outer.channel, outer.callback);
    }

    @Override
    public void onCancel() {
        outer.callback.onPayResult(4, PaymentResult.USER_CANCEL, errorMsg);
    }

    @Override
    public void onLogout() {
        outer.callback.onPayResult(3, PaymentResult.USER_LOGOUT, errorMsg);
    }
}
