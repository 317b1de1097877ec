/*
 * Routes the pay outcome callbacks of one channel back to the PayCheckStand that created it.
 * Outcomes for the "epay" and "ecard" methods are wrapped in a ChannelCallbackRunnable and handed
 * to the stand's payObserver. Every other method goes straight to startPayResult. The stand and
 * channel are fixed at construction.
 */
package com.netease.mpay.pay.activity;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.PayStatusUtils;
import com.netease.mpay.server.response.OrderInit;

class ChannelCallback implements BasePayActivity.ChannelPayCallback {

    final PayCheckStand checkStand;
    final OrderInit.PayChannel channel;

    ChannelCallback(PayCheckStand checkStand, OrderInit.PayChannel channel) {
        this.checkStand = checkStand;
        this.channel = channel;
    }

    // 网易宝/点卡的支付结果等页面恢复后再处理
    private boolean tryOneStepCallback(int payStatus, PaymentResult paymentResult, String reason) {
        boolean isEpay = "epay".equals(channel.payMethod);
        boolean isEcard = "ecard".equals(channel.payMethod);

        if (!isEpay && !isEcard) {
            return false;
        }

        boolean isFailed = !PayStatusUtils.isSuccessCode(payStatus);
        checkStand.payObserver.postOnResume(
                new ChannelCallbackRunnable(this, isFailed, reason, isEpay,
                        payStatus, paymentResult));
        return true;
    }

    @Override
    public void onPayFailed(String message) {
        checkStand.showPayFailed(message, channel);
    }

    @Override
    public void onChannelSelected(String message, OrderInit.PayChannel payChannel) {
        checkStand.onPayCallback(message, payChannel);
    }

    @Override
    public void onPayResult(int payStatus, PaymentResult paymentResult, String reason) {
        Logger2.d("OneStepPayChannelCallback... " + payStatus + " " + reason);

        // A queued outcome must not also open the result page here, or the result would be handled
        // twice.
        if (tryOneStepCallback(payStatus, paymentResult, reason)) {
            return;
        }
        checkStand.startPayResult(payStatus, paymentResult, reason, channel);
    }

    /**
     * Calls payByChannel with the order's remark as the pay method. It does nothing when remark is
     * null or empty.
     */
    final void continueWithNextUrl() {
        if (!TextUtils.isEmpty(checkStand.order.remark)) {
            checkStand.payByChannel(checkStand.order.remark);
        }
    }
}
