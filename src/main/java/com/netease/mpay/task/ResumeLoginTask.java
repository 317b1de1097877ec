/*
 * Resumes a login with an account from the local account store under the given key. The account
 * becomes the context's login info, and its token is sent in one auth request with that login's
 * user id, the keepSession flag and the extra parameter. The flag response goes through the base
 * task to the callback given at construction.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.DouyinGameAuthRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class ResumeLoginTask extends BaseTask {
    private final String accountKey;
    private final boolean keepSession;
    private final String extraParam;

    public ResumeLoginTask(Activity activity, String appId, String gameId, String accountKey,
                           boolean keepSession, String extraParam, TaskCallback callback) {
        super(activity, appId, gameId, callback);
        this.accountKey = accountKey;
        this.keepSession = keepSession;
        this.extraParam = extraParam;
    }

    @Override
    protected FlagResp request(TaskContext context) throws ServerException {

        AccountRecord account = context.execution.getAccountStore().getAccount(accountKey);

        context.setLoginInfo(account);

        // A missing account or an empty token fails with the login-expired message before any
        // request is sent.
        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ServerException.UnknownServerException(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        return (FlagResp)new ServerClient(activity, gameId, productId).execute(new DouyinGameAuthRequest(context.getLoginInfo().userId, account.token, keepSession, extraParam));
    }
}
