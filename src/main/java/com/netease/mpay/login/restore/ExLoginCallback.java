/*
 * Receives either the login response or a failure code with a message.
 */
package com.netease.mpay.login.restore;

import com.netease.mpay.server.response.LoginResp;

public interface ExLoginCallback {
    void onSuccess(LoginResp loginResp);

    void onFailure(int code, String message);
}
