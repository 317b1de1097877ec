/*
 * Sends one e-card balance request for the given user and order, using the token of storedAccount,
 * and returns whatever the server client parses. storedAccount must be set by the time executeTask
 * runs.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.EcardBalanceRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Loads the account's e-card balance for an order: a PayChannelResp.
 */
public class QueryEcardTask extends StoredAccountTask {
    /**
     * The user id comes from the caller, while the token comes from storedAccount.
     */
    private final String userId;
    private final String orderId;

    public QueryEcardTask(Activity activity, String gameId, String userType, String userId, String orderId, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.userId = userId;
        this.orderId = orderId;
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        return new ServerClient(activity, gameId, productId).execute(
                new EcardBalanceRequest(gameId, userId, storedAccount.token, orderId));
    }
}
