/*
 * Base for tasks that fetch account details for one stored account record: request sends the
 * profile device id, the mobile taken from the record and the record's token, and returns the
 * server's AccountResp.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.AccountInfoRequest;
import com.netease.mpay.server.response.AccountResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.MobileState;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public abstract class BaseAccountTask extends BaseTask {
    /**
     * Set once in the constructor and dereferenced in request, so subclasses need to pass a
     * non-null record.
     */
    private AccountRecord account;

    public BaseAccountTask(Activity activity, String appId, String productId,AccountRecord account, TaskCallback callback) {
        super(activity, appId, productId, callback);
        this.account = account;
    }

    @Override
    protected AccountResp request(TaskContext context) throws ServerException {
        AccountResp accountResp = (AccountResp) new ServerClient(activity,gameId,productId).execute(new AccountInfoRequest(context.getProfile().deviceId, MobileState.getMobile(account), account.token));

        return accountResp;
    }
}
