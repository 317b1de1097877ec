/*
 * Listens to the PayConfirmTask started by startEcardPay and reports the ecard order status
 * through PayCallback2, with codes 0, 1 and 2 as in ChannelOrderCallback but no repay branch. Task
 * errors go to an EpayErrorHandler, which retries startEcardPay.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayConfirmTask;

class EpayCallback implements PayConfirmTask.PayConfirmListener {
    final BasePayActivity payActivity;
    final BasePayActivity.PayCallback2 callback;
    final OrderPayIntent payIntent;
    /**
     * Holds the game order id given to startEcardPay, not a price, and passes it back to
     * startChannelPay as gameOrderId.
     */
    final String price;

    EpayCallback(BasePayActivity payActivity, BasePayActivity.PayCallback2 callback, OrderPayIntent payIntent, String price) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.payIntent = payIntent;
        this.price = price;
    }

    @Override
    public void onResult(OrderResponse or) {
        if (or.isSuccess()) {
            callback.onPayResult(0, PaymentResult.SUCCESS, null);
        } else if (or.isFailed()) {
            callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, or.reason);
        } else {
            callback.onPayResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, or.reason);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
        payActivity.handleTaskError(error, errorMsg, new EpayErrorHandler(this, errorMsg));
    }

    @Override
    public void onEmpty() {
        payActivity.startChannelPay(payIntent, price, callback);
    }
}
