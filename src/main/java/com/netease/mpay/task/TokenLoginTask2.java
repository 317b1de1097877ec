/*
 * Logs in with a single token through the BaseLoginTask flow, rejecting an empty token before any
 * request is sent. It always asks the base class for a loading indicator, and on success saves the
 * response with a plain LoginInfoBuilder.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.MostoneAuthRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class TokenLoginTask2 extends BaseLoginTask {

    private String token;

    public TokenLoginTask2(Activity activity, String gameId, String channel, LoginOptions options, String token, LoginResultCallback callback) {
        super(activity, gameId, channel, options, true, callback);
        this.token = token;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        if (TextUtils.isEmpty(token)) {
            // A null or empty token raises a rejection carrying the localized login-failed text,
            // so the failure goes through the same error path as a server rejection.
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new MostoneAuthRequest(context.profile.deviceId, token);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // Unlike the SMS-based tasks, this saves a LoginInfoBuilder rather than SMS-bind info,
        // with true as the final flag whatever resp.verified says.
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }

}
