/*
 * Logs in with a username and token through an SMS login request, and can also pass an SMS ticket
 * set through setPassword. On success it clears the recorded mobile SMS state and then saves the
 * response as SMS-bind info.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.request.login.LoginBySmsRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.MobileState;

public class PasswordLoginTask extends BaseLoginTask {

    private String username;
    private String token;
    private String password;

    public PasswordLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String username, String token, LoginResultCallback callback) {
        super(activity, gameId, channel, options, true, callback);
        this.username = username;
        this.token = token;
    }

    /**
     * Returns this so it can be chained. It must be called before the request is built, or the
     * ticket passed on will be null.
     */
    public PasswordLoginTask setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        LoginRequest request = new LoginBySmsRequest(context.profile.deviceId, username, token)
                .setUpSmsTicket(password);
        return request;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // The recorded SMS state is cleared before the login info is saved, so later flows start
        // without it.
        LoginContext.MobileSmsRecorder.clear();
        persistLoginInfo(context, resp, new MobileState.SmsBindInfo(resp, true), !resp.verified.booleanValue());
    }

}
