/*
 * Checks an order's status for the stored account and, when enabled, adds the account's gender to
 * a successful answer. executeTask sends OrderStatusRequest with the stored user id and token.
 * Only if that response succeeded and withQueryEnabled was called does it make a second call,
 * LoginPayRequest, and copy gender onto the response.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginPayRequest;
import com.netease.mpay.server.request.pay.OrderStatusRequest;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.StoredAccountTask;
import com.netease.mpay.task.core.TaskCallback;

public class PayQueryTask extends StoredAccountTask {
    private String orderId;
    private boolean queryEnabled;

    public PayQueryTask(Activity activity, String gameId, String private_key, String orderId, boolean foreground, TaskCallback callback) {
        super(activity, gameId, private_key, callback);
        this.orderId = orderId;
        // Off by default; withQueryEnabled must be called before the task runs for the second call
        // to happen.
        queryEnabled = false;
        if (foreground) {
            setForeground();
        } else {
            setBackground();
        }
    }

    @Override
    protected OrderResponse executeTask(TaskContext context) throws ServerException {
        OrderStatusRequest request = new OrderStatusRequest(this.gameId, storedAccount.userId, storedAccount.token, orderId);
        OrderResponse resp = new ServerClient(activity, this.gameId, this.productId).execute(request);
        if (resp != null && resp.isSuccess() && queryEnabled) {
            AccountInfoResp account = new ServerClient(activity, this.gameId, this.productId).execute(
                    new LoginPayRequest(this.gameId, context.getProfile().deviceId, storedAccount.userId, storedAccount.token, new LoginPayRequest.Options())
            );
            // A null account response leaves the order response's gender as it was.
            if (account != null) {
                resp.gender = account.gender;
            }
        }
        return resp;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PayQueryTask withQueryEnabled() {
        queryEnabled = true;
        return this;
    }
}
