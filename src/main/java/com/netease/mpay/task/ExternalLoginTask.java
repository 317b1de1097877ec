/*
 * Logs in with an account from an outside source. The constructor stores the open uid, token and
 * source. createRequest checks them and builds a third-party login request with the device and
 * client ids. onLoginSuccess then persists the session along with the same three values.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.ByThirdpartyLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.ExternalAccount;

public class ExternalLoginTask extends BaseLoginTask {

    public ExternalLoginTask(Activity activity, String gameId, String channel,
                             String uid, String token, String openAccountFrom,
                             LoginResultCallback callback) {
        super(activity, gameId, channel, new BaseLoginTask.LoginOptions(), false, callback);
        this.openUid = uid;
        this.openToken = token;
        this.openAccountFrom = openAccountFrom;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.UnknownServerException {
        // All three values must be non-empty. If any is missing, the login fails before a request
        // is built, with a localized message and no server call.
        if (TextUtils.isEmpty(openUid) || TextUtils.isEmpty(openToken) || TextUtils.isEmpty(openAccountFrom)) {
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity,
                    R.string.netease_mpay__login_err_no_input_external_account));
        }

        return new ByThirdpartyLoginRequest(gameId, context.profile.deviceId, context.profile.clientId,
                openUid, openToken, openAccountFrom);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // The external builder receives the open uid, source and token together with the server
        // response.
        persistLoginInfo(context, resp, new ExternalAccount.ExternalLoginInfoBuilder(resp, openUid, openAccountFrom, openToken), true);
    }

    private String openUid;
    private String openToken;
    private String openAccountFrom;
}
