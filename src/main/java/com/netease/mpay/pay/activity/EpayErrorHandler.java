/*
 * Error handler for EpayCallback: onError reports code 1 and onLogout code 3, both with the task
 * message, and retry reruns startEcardPay with the stored intent, id and callback. onCancel
 * reports nothing.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class EpayErrorHandler implements BasePayActivity.ErrorHandler {
    final String errorMsg;
    final EpayCallback outer;

    EpayErrorHandler(EpayCallback outer, String errorMsg) {
        this.outer = outer;
        this.errorMsg = errorMsg;
    }

    @Override
    public void onError() {
        outer.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMsg);
    }

    @Override
    public void onRetry() {
        outer.payActivity.startEcardPay(outer.payIntent, outer.price, outer.callback);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLogout() {
        outer.callback.onPayResult(3, PaymentResult.USER_LOGOUT, errorMsg);
    }
}
