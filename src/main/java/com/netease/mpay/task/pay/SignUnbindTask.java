/*
 * Sends one SignPayRequest built from the stored account's user id and token and the given order
 * id. The server response is discarded, so only whether execute throws affects the outcome.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.SignPayRequest;
import com.netease.mpay.task.StoredAccountTask;
import com.netease.mpay.task.core.TaskCallback;

public class SignUnbindTask extends StoredAccountTask {
    private String orderId;

    public SignUnbindTask(Activity activity, String gameId, String params, String orderId, TaskCallback callback) {
        super(activity, gameId, params, callback);
        this.orderId = orderId;
        setForeground();
    }

    @Override
    protected Void executeTask(TaskContext context) throws ServerException {
        new ServerClient(activity, this.gameId, this.productId).execute(new SignPayRequest(this.gameId, storedAccount.userId, storedAccount.token, orderId));
        // Nothing from the response is returned.
        return null;
    }
}
