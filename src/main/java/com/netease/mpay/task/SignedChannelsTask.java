/*
 * Fetches the contract info for storedAccount with a single request and returns the parsed result
 * unchanged.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractInfoRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Loads the account's signed pay contracts: a ChannelListResponse.
 */
public class SignedChannelsTask extends StoredAccountTask {

    public SignedChannelsTask(Activity activity, String gameId, String userType, boolean foreground, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        // Unlike the cancel and priority tasks, this one runs in the foreground only when the
        // caller asks.
        if (foreground) {
            setForeground();
        }
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        return new ServerClient(activity, gameId, productId).execute(
                new ContractInfoRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token));
    }
}
