/*
 * Stand-in for the number prefetch listener of the carrier one-pass login SDK (see QuickLogin).
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginPreMobileListener implements QuickLoginListener {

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
