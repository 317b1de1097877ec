/*
 * Base for tasks that act on the account saved for this product. The final request method loads
 * that account and rejects it locally when it cannot be used. Only then does it call executeTask,
 * where subclasses find the account in storedAccount.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 使用已存账号的任务基类
 */
public abstract class StoredAccountTask extends BaseTask {

    /**
     * Reloaded on each request, so it reflects the store when the task runs, not when it was
     * constructed.
     */
    protected AccountRecord storedAccount;
    protected boolean requireVerified = false;

    protected StoredAccountTask(Activity activity, String appId, String productId, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
    }

    @Override
    protected final Object request(TaskContext context) throws ServerException {
        String errMsg = PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again);

        storedAccount = context.execution.getAccountStore().getAccount(productId);
        if (null == storedAccount || TextUtils.isEmpty(storedAccount.userId) || TextUtils.isEmpty(storedAccount.token)) {
            throw new ServerException.ServerRejectException(errMsg);
        }

        // Checked only after setRequireVerified; an unverified account gets the same login-expired
        // message as a missing one.
        if (requireVerified && !storedAccount.realnameVerified) {
            throw new ServerException.ServerRejectException(errMsg);
        }
        return executeTask(context);
    }

    protected abstract Object executeTask(TaskContext context) throws ServerException;

    /**
     * Must be called before the task runs, since request reads the flag there; returns this for
     * chaining.
     */
    public StoredAccountTask setRequireVerified() {
        this.requireVerified = true;
        return this;
    }
}
