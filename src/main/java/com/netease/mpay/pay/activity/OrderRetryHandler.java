/*
 * Error handler for OrderQueryCallback: retry reruns requestPay with the stored order id and
 * callback. onError reports code 1 and onLogout code 3, both with the task message; onCancel
 * reports nothing.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class OrderRetryHandler implements BasePayActivity.ErrorHandler {
    final String errorMsg;
    final OrderQueryCallback outer;

    OrderRetryHandler(OrderQueryCallback outer, String errorMsg) {
        this.outer = outer;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError() {
        outer.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMsg);
    }

    @Override
    public void onRetry() {
        outer.payActivity.requestPay(outer.orderId, outer.callback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogout() {
        outer.callback.onPayResult(3, PaymentResult.USER_LOGOUT, errorMsg);
    }
}
