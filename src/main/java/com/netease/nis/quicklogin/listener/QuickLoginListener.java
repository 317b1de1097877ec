package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

/**
 * The callbacks of the one-pass login: the masked number of the device's SIM, and the carrier's token. The first
 * argument of each is the session token of the one-pass service.
 */
public interface QuickLoginListener {
    void onGetMobileNumberSuccess(String token, String mobileNumber);

    void onGetMobileNumberError(String token, int error, String msg);

    void onGetTokenSuccess(String token, String accessToken);

    void onGetTokenError(String token, int error, String msg);

    boolean onExtendMsg(JSONObject extendMsg);
}
