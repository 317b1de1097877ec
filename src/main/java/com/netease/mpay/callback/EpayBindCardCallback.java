package com.netease.mpay.callback;

/** Result of binding a bank card in the epay pages. */
public interface EpayBindCardCallback {
    void onFinish(boolean success, int code, String message);
}
