package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Runs after a login that bound a guest account (LoginResp.bindInfo: the guest's account and the
 * bind ticket): the guest's stored login ends, since the account it was now belongs to the bound
 * one. The login's answer then goes on to the caller.
 */
public class BindCheckTask extends BaseTask {

    public interface BindCheckCallback {
        void onComplete(LoginResp response);
    }

    private final LoginResp response;
    private final BindCheckCallback bindCallback;

    public BindCheckTask(Activity activity, String gameId, String productId, LoginResp response, BindCheckCallback callback) {
        super(activity, gameId, productId, null);
        this.response = response;
        this.bindCallback = callback;
    }

    @Override
    protected LoginResp request(TaskContext context) throws ServerException {
        context.execution.getAccountStore().updateAccount(response.bindInfo.key, null);
        return response;
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        bindCallback.onComplete(result.success ? (LoginResp) result.data : null);
    }
}
