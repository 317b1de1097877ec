/*
 * Sends one unsign request for signType with storedAccount's user id and token and the profile's
 * device id. The server's answer is dropped and executeTask returns null, so success shows only as
 * the absence of an exception.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractUnsignRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Ends the account's contract of one sign method.
 */
public class SignCancelTask extends StoredAccountTask {
    private final int signType;

    public SignCancelTask(Activity activity, String gameId, String userType, int signType, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.signType = signType;
        // Set in the constructor, so every instance runs in the foreground.
        setForeground();
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        new ServerClient(activity, gameId, productId).execute(
                new ContractUnsignRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token, signType));
        return null;
    }
}
