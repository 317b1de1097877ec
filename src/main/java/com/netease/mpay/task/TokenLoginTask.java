/*
 * Logs in with a token through YixinAuthLoginRequest, which carries the profile's device id. An
 * empty token is rejected before any network call. On success the response is persisted with
 * reportTime true. Because shouldShowLoading returns true, the base class logs the token-fetch
 * start and its outcome.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.YixinAuthLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

/**
 *
 * 由token进行登录
 */
public class TokenLoginTask extends BaseLoginTask {

    /**
     * Set after the super constructor returns, and read only when the request is built.
     */
    private String token;

    public TokenLoginTask(Activity activity, String appId, String appKey, LoginOptions options, String token, LoginResultCallback callback) {
        super(activity, appId, appKey, options, true, callback);
        this.token = token;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // Throwing ServerRejectException here sends the failure through onRequestError, which
        // rethrows it by default.
        if(TextUtils.isEmpty(token)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new YixinAuthLoginRequest(context.profile.deviceId, token);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // Passes no existing record, so persistence builds a new AccountRecord from the response.
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }
}
