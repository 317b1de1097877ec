/*
 * Sends one priority request for signType with storedAccount's user id and token and the profile's
 * device id. The answer is dropped and executeTask returns null, so only a thrown ServerException
 * signals a failure.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractPriorityRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Makes one signed method the first one that pays.
 */
public class SignPriorityTask extends StoredAccountTask {
    private final int signType;

    public SignPriorityTask(Activity activity, String gameId, String userType, int signType, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.signType = signType;
        // Called unconditionally, so this task always runs in the foreground.
        setForeground();
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        new ServerClient(activity, gameId, productId).execute(
                new ContractPriorityRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token, signType));
        return null;
    }
}
