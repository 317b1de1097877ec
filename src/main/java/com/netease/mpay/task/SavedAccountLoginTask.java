/*
 * Verifies an account record handed in by the caller by sending its user id and token in a
 * TokenVerifyRequest, and returns the server's TokenResp. A missing record, user id or token is
 * rejected locally with the login-expired message, so no request is sent in that case.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.TokenVerifyRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class SavedAccountLoginTask extends BaseTask {

    private final AccountRecord savedAccount;

    public SavedAccountLoginTask(Activity activity, String appId, String productId, AccountRecord savedAccount, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
        this.savedAccount = savedAccount;
    }

    /**
     * final keeps subclasses from skipping the local check that comes before the network call.
     */
    @Override
    protected final TokenResp request(TaskContext context) throws ServerException {
        String noLoginMsg = PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again);

        // The ServerRejectException carries the login-expired text, so an empty record surfaces as
        // a rejected, expired login.
        if (null == savedAccount || TextUtils.isEmpty(savedAccount.userId) || TextUtils.isEmpty(savedAccount.token)) {
            throw new ServerException.ServerRejectException(noLoginMsg);
        }

        TokenResp tokenResp = (TokenResp) new ServerClient(activity, gameId, productId)
                .execute(new TokenVerifyRequest(context.getProfile().deviceId, savedAccount.userId, savedAccount.token, "2"));

        return tokenResp;
    }
}
