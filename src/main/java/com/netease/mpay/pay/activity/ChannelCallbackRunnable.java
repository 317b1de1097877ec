/*
 * Carries one queued channel outcome until the resume executor runs it. A failure toasts and
 * returns through onPayCallback, and for epay it then tries the order's remark as a next pay
 * method. A success opens the result page.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class ChannelCallbackRunnable implements Runnable {

    final ChannelCallback callback;
    final boolean failed;
    final String message;
    final boolean epay;
    final int code;
    final PaymentResult result;

    ChannelCallbackRunnable(ChannelCallback callback, boolean isFailed, String message, boolean isEpay,
                            int code, PaymentResult result) {
        this.callback = callback;
        this.failed = isFailed;
        this.message = message;
        this.epay = isEpay;
        this.code = code;
        this.result = result;
    }

    @Override
    public void run() {
        // The code field is read only on the success branch. Failure handling uses just the
        // message and channel.
        if (failed) {
            callback.checkStand.onPayCallback(message, callback.channel);
            if (epay) {
                callback.continueWithNextUrl();
            }
        } else {
            callback.checkStand.startPayResult(code, result, message, callback.channel);
        }
    }
}
