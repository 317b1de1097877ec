package com.netease.mpay.pay.signpay;

/**
 * The game's listener of the sign-pay management page: the page's result code when it closes.
 */
public interface SignPayChannelCallback {
    void onFinish(int code);
}
