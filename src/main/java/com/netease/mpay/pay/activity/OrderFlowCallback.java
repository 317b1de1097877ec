/*
 * Maps the outcome of the password-free EpayPayHandler started by OrderQueryCallback onto its
 * PayCallback2: failure gives code 1 with PAY_CHANNEL_ERROR, success gives code 0 with SUCCESS,
 * and neither carries a message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.EpayPayHandler;

class OrderFlowCallback implements EpayPayHandler.Listener {
    final OrderQueryCallback outer;

    OrderFlowCallback(OrderQueryCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure() {
        outer.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, null);
    }

    @Override
    public void onSuccess() {
        outer.callback.onPayResult(0, PaymentResult.SUCCESS, null);
    }
}
