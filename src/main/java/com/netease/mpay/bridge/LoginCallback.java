/*
 * Receives MPayBridge.login results: uid, token and extra info, or an error code and message.
 */
package com.netease.mpay.bridge;

public interface LoginCallback {

    void onLoginSuccess(String uid, String token, String extendInfo);

    void onFailed(int errCode, String errMsg);
}
