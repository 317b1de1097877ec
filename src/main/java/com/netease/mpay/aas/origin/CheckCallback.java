package com.netease.mpay.aas.origin;

/**
 * Result of AasManager.checkAccount: timeExceed with the error code, the verify type (or HTTP code) and message.
 */
public interface CheckCallback {
    void onResult(boolean timeExceed, int errorCode, int verifyType, String errorMsg);
}
