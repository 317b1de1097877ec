/*
 * Receives EpayChannelTask's response from startEpay and decides how to pay. A response without a
 * name goes to EpayPayHandler, reported through CashierCallback; a response with a name has that
 * name set as the pay URL for startChannelPay. Errors go through a RetryErrorHandler, which reruns
 * startEpay.
 */
package com.netease.mpay.pay.activity;

import android.text.TextUtils;

import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.NameResp;
import com.netease.mpay.task.core.TaskCallback;

class QueryCallback implements TaskCallback {
    final BasePayActivity payActivity;
    final BasePayActivity.PayCallback2 callback;
    final OrderPayIntent payIntent;
    /**
     * Holds the game order id given to startEpay, not a price, and passes it on to startChannelPay
     * as gameOrderId.
     */
    final String price;

    public QueryCallback(BasePayActivity payActivity, BasePayActivity.PayCallback2 callback, OrderPayIntent payIntent, String price) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.payIntent = payIntent;
        this.price = price;
    }

    @Override
    public void onSuccess(Object data) {
        onResponse((NameResp) data);
    }

    void onResponse(NameResp nameResp) {
        handleResponse(nameResp);
    }

    private void handleResponse(NameResp resp) {
        if (resp.hasNoName()) {
            EpayPayHandler epayPayHandler = new EpayPayHandler(payActivity.activity, new CashierCallback(this));
            // uePay runs only for an epay channel whose response has a displayName;
            // TextUtils.isEmpty treats null and empty alike, and either case, or any other
            // channel, uses pay.
            if (EpayPayHandler.isEpayChannel(payIntent.payChannel) && !TextUtils.isEmpty(resp.displayName)) {
                epayPayHandler.uePay(resp);
            }
            else {
                epayPayHandler.pay(resp);
            }
        } else {
            payActivity.startChannelPay(payIntent.withPayUrl(resp.name), price, callback);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
        payActivity.handleTaskError(error, errorMsg, new RetryErrorHandler(this, errorMsg));
    }
}
