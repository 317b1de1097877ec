package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

/**
 * Listener of the number prefetch: subclasses implement the success, and take an error with or without its code.
 */
public abstract class QuickLoginPreMobileListener implements QuickLoginListener {

    @Override
    public void onGetMobileNumberError(String token, int error, String msg) {
        onGetMobileNumberError(token, msg);
    }

    public void onGetMobileNumberError(String token, String msg) {
    }

    @Override
    public void onGetTokenSuccess(String token, String accessToken) {
    }

    @Override
    public void onGetTokenError(String token, int error, String msg) {
    }

    @Override
    public boolean onExtendMsg(JSONObject extendMsg) {
        return true;
    }
}
