package com.netease.ntunisdk.aas;

/**
 * Result of a realname check (CHECK_ENTER). isSuccess is false when the server answered and true
 * when the request failed.
 */
public interface OnRealCheckCallback {
    void onFinish(boolean isSuccess, int httpCode, int ursResultCode, String msg);
}
