/*
 * Logs in through the URS cookie request, passing the mobile, account name, password, captcha and
 * verification code together with the profile ids, then persists the returned login. It always
 * asks for the loading indicator while running.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.UrsCookieLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class RegisterTask extends BaseLoginTask {
    private String accountName;
    private String password;
    private String mobile;
    private String captcha;
    private String verifyCode;

    public RegisterTask(Activity activity, String appId, String productId, LoginOptions options, String mobile, String accountName, String password, String captcha, String verifyCode, boolean guestLogin, LoginResultCallback callback) {
        super(activity, appId, productId, options, guestLogin, callback);
        this.accountName = accountName;
        this.password = password;
        this.captcha = captcha;
        this.mobile = mobile;
        this.verifyCode = verifyCode;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // The caller's values are sent as given; nothing here checks them for emptiness.
        return new UrsCookieLoginRequest(gameId,context.profile.deviceId, context.profile.clientId,this.mobile,this.accountName,this.password,this.captcha,this.verifyCode);
    }

    @Override
    protected void onLoginSuccess(final TaskContext context, LoginResp loginResp) {
        persistLoginInfo(context,loginResp,new AccountUtils.LoginInfoBuilder(loginResp),true);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
