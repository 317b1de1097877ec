package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.MobileState;

/**
 * Goes on with the login of a mobile account once the user typed the captcha of the SMS check:
 * the session token of that check is the ticket of the login.
 */
public class CaptchaSubmitTask extends BaseLoginTask {
    private final String account;
    private final String captcha;
    private final String sessionToken;
    private final boolean forceSms;

    public CaptchaSubmitTask(Activity activity, String gameId, String userType, String clientUsername, String uid,
                             String captcha, String sessionToken, boolean forceSms, LoginResultCallback callback) {
        super(activity, gameId, userType, new LoginOptions(uid, false), true, callback);
        this.account = clientUsername;
        this.captcha = captcha;
        this.sessionToken = sessionToken;
        this.forceSms = forceSms;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        return new AccountLoginRequest(context.profile.deviceId, productId, account, sessionToken, captcha,
                context.storage.getPrefStore().getUdid(activity));
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        persistLoginInfo(context, resp, new MobileState.SmsBindInfo(resp, forceSms), true);
    }
}
