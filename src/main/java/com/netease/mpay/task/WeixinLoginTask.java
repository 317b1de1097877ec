/*
 * Logs in with a WeChat authorization code for one game and user type. createRequest gives the
 * login request, which carries the device id, the code and the login app id, and onLoginSuccess
 * stores the server's answer as the account's login info.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.WeixinAuthLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

/** Logs in with the code of a WeChat authorization (the app's or a scanned QR code's). */
public class WeixinLoginTask extends BaseLoginTask {
    private final String authCode;
    private final String loginAppId;

    public WeixinLoginTask(Activity activity, String gameId, String userType, LoginOptions options, String authCode, String loginAppId, LoginResultCallback callback) {
        super(activity, gameId, userType, options, true, callback);
        this.authCode = authCode;
        this.loginAppId = loginAppId;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // The device id comes from the context's profile; the code and the app id are the values
        // given to the constructor.
        return new WeixinAuthLoginRequest(context.profile.deviceId, authCode, loginAppId);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }
}
