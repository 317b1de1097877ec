/*
 * Error handler for QueryCallback: retry reruns startEpay with the stored intent, game order id
 * and callback. onError reports code 1 and onLogout code 3, both with the task message; onCancel
 * reports nothing.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class RetryErrorHandler implements BasePayActivity.ErrorHandler {
    final String errorMsg;
    final QueryCallback outer;

    RetryErrorHandler(QueryCallback outer, String errorMsg) {
        this.outer = outer;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError() {
        outer.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMsg);
    }

    @Override
    public void onRetry() {
        outer.payActivity.startEpay(outer.payIntent, outer.price, outer.callback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogout() {
        outer.callback.onPayResult(3, PaymentResult.USER_LOGOUT, errorMsg);
    }
}
