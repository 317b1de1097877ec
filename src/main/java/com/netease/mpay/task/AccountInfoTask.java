package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginPayRequest;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/** Fetches the realname state of the account the game used last (see LoginPayRequest). */
public class AccountInfoTask extends BaseTask {

    public interface Callback {
        void onAccountInfo(AccountInfoResp response);

        void onError();
    }

    private final Callback infoCallback;

    public AccountInfoTask(Activity activity, String gameId, Callback callback) {
        super(activity, gameId, null, null);
        this.infoCallback = callback;
    }

    @Override
    protected AccountInfoResp request(TaskContext context) throws ServerException {
        AccountRecord account = context.execution.getAccountStore().getCurrentAccount();
        if (account == null || account.token == null) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__err_no_login));
        }
        return new ServerClient(activity, gameId, productId).execute(new LoginPayRequest(gameId, context.getProfile().deviceId,
                account.userId, account.token, new LoginPayRequest.RealnameStatusMode()));
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        if (result.success) {
            infoCallback.onAccountInfo((AccountInfoResp) result.data);
        } else {
            infoCallback.onError();
        }
    }
}
