package com.netease.mpay.task;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.mpay.server.request.login.GoogleLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

/** Logs in with the server auth code of a Google sign-in; the client is signed out on failure by the caller. */
public class GoogleLoginTask extends BaseLoginTask {
    private final String code;

    public GoogleLoginTask(Activity activity, String gameId, String userType, LoginOptions options, GoogleApiClient client, String code, LoginResultCallback callback) {
        super(activity, gameId, userType, options, true, callback);
        this.code = code;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        return new GoogleLoginRequest(gameId, context.profile.deviceId, code);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }
}
