/*
 * Stand-in for the listener type of the carrier one-pass login SDK (see QuickLogin).
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public interface QuickLoginListener {
    void onGetMobileNumberSuccess(String token, String mobileNumber);

    void onGetMobileNumberError(String token, int error, String msg);

    void onGetTokenSuccess(String token, String accessToken);

    void onGetTokenError(String token, int error, String msg);

    boolean onExtendMsg(JSONObject extendMsg);
}
