/*
 * Receives channel choices, pay requests and pay results; EMPTY ignores all three. startPay wraps
 * a DefaultPayCallback in a new ErrorHandler for onPayRequested, so only retry reaches the caller
 * while error, cancel and logout end in onPayResult for the same channel.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.BasePayActivity;
import com.netease.mpay.server.response.OrderInit.PayChannel;
import com.netease.mpay.task.core.TaskCallback;

public abstract class PayResultListener {
    public static final PayResultListener EMPTY = new PayResultListener() {

        @Override
        public void onChannelChosen(PayChannel payChannel) {

        }

        @Override
        public void onPayRequested(TaskCallback.TaskError taskError, String ursPayOrderId, boolean first, BasePayActivity.ErrorHandler errorHandler) {

        }

        @Override
        public void onPayResult(PayChannel channel, int n, PaymentResult errorCode, String detail) {
        }
    };
    public abstract void onChannelChosen(final PayChannel payChannel);
    public abstract void onPayRequested(TaskCallback.TaskError taskError, String ursPayOrderId, boolean first, BasePayActivity.ErrorHandler errorHandler);
    public abstract void onPayResult(PayChannel channel, int n, final PaymentResult errorCode, String detail);

    /**
     * Always passes first = true. Retry goes to the callback. Error, cancel and logout are
     * reported through onPayResult with codes 1, 4 and 3 and errorMessage as detail. They are not sent to the
     * callback's own handlers.
     */
    public void startPay(final PayChannel channel, TaskCallback.TaskError taskError, final String errorMessage,
                         final DefaultPayCallback callback) {
        // errorMessage fills the ursPayOrderId parameter of onPayRequested as well as the detail
        // of each result.
        onPayRequested(taskError, errorMessage, true, new BasePayActivity.ErrorHandler() {
            @Override
            public void onRetry() {
                // Retry is the only event forwarded, so callers decide how to restart the pay
                // flow.
                callback.onRetry();
            }

            @Override
            public void onError() {
                onPayResult(channel, 1, PaymentResult.PAY_CHANNEL_ERROR, errorMessage);
            }

            @Override
            public void onCancel() {
                onPayResult(channel, 4, PaymentResult.USER_CANCEL, errorMessage);
            }

            @Override
            public void onLogout() {
                onPayResult(channel, 3, PaymentResult.USER_LOGOUT, errorMessage);
            }
        });
    }

    /**
     * Error, cancel and logout are empty here, so subclasses need only implement onRetry; startPay
     * never calls these three on it.
     */
    public static abstract class DefaultPayCallback implements BasePayActivity.ErrorHandler {
        @Override
        public void onError() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLogout() {
        }
    }

}
