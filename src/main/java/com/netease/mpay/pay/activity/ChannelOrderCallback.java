/*
 * Receives PayNotifyTask's result for a non-epay channel from requestChannelPay and turns the
 * order status into one PayCallback2 or channel-selection call. Task errors go to handleTaskError
 * with an OrderErrorHandler, whose retry reruns requestChannelPay with the same order, channel and
 * callback.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;

class ChannelOrderCallback implements TaskCallback {
    final BasePayActivity payActivity;
    final BasePayActivity.ChannelPayCallback callback;
    final OrderInit.PayChannel channel;
    final String orderId;

    ChannelOrderCallback(BasePayActivity payActivity, BasePayActivity.ChannelPayCallback callback, OrderInit.PayChannel channel, String orderId) {
        this.payActivity = payActivity;
        this.callback = callback;
        this.channel = channel;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(Object data) {
        onResult((OrderResponse) data);
    }

    /**
     * Success gives code 0. A failure that needs repayment passes the response's reason and the
     * same channel to onChannelSelected instead of reporting a result. Other failures give code 1,
     * and a status that is neither success nor failure gives code 2, both with the reason.
     */
    void onResult(OrderResponse or) {
        if (or.isSuccess()) {
            callback.onPayResult(0, PaymentResult.SUCCESS, null);
        } else if (or.isFailed()) {
            if (or.needRepay) {
                callback.onChannelSelected(or.reason, channel);
            } else {
                callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, or.reason);
            }
        } else {
            callback.onPayResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, or.reason);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
        payActivity.handleTaskError(error, errorMsg, new OrderErrorHandler(this, errorMsg));
    }
}
