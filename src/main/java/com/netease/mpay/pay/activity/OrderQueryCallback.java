/*
 * Receives PayVerifyTask's response from requestPay and passes it to EpayPayHandler.passwdFreePay,
 * whose outcome OrderFlowCallback reports. Errors go through handleTaskError with an
 * OrderRetryHandler, whose retry calls requestPay again for the same order and callback.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.task.core.TaskCallback;

class OrderQueryCallback implements TaskCallback {
    final BasePayActivity payActivity;
    final BasePayActivity.PayCallback2 callback;

    final String orderId;

    OrderQueryCallback(BasePayActivity payActivity, BasePayActivity.PayCallback2 callback, String orderId) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(Object data) {
        onOrderResult((EpayPayResp) data);
    }

    void onOrderResult(EpayPayResp orderResp) {
        new EpayPayHandler(payActivity.activity, new OrderFlowCallback(this)).passwdFreePay(orderResp);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
        payActivity.handleTaskError(error, errorMsg, new OrderRetryHandler(this, errorMsg));
    }
}
