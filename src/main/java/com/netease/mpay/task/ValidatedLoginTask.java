/*
 * Logs in for an account through a ThirdPartyLoginRequest, optionally carrying a user object whose
 * userId is set by setCode. Both setters return this and must be called before the base class
 * builds the request. On success, a non-empty alias replaces the response's email before the login
 * info is saved.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.ThirdPartyLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

public class ValidatedLoginTask extends BaseLoginTask {

    private String alias;
    private ThirdPartyLoginRequest.ThirdPartyUser requestBuilder;
    private String account;

    public ValidatedLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String account, LoginResultCallback callback) {
        super(activity, gameId, channel, options, true, callback);
        this.account = account;
    }

    public ValidatedLoginTask setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public ValidatedLoginTask setCode(String code) {
        // Each call replaces the user object. If setCode is never called, setUser receives null.
        requestBuilder = new ThirdPartyLoginRequest.ThirdPartyUser();
        requestBuilder.userId = code;
        return this;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        if (TextUtils.isEmpty(account)) {
            // An empty account is rejected with the localized login-failed text before any request
            // is built.
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new ThirdPartyLoginRequest(context.profile.deviceId, account).setUser(requestBuilder);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        if (!TextUtils.isEmpty(alias)) {
            // The alias is written into the response before persistLoginInfo runs, so the saved
            // info carries the alias in place of the server's email. An empty or null alias keeps
            // the server value.
            resp.email = alias;
        }
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }

}
