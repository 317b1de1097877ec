package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractApplyAndPayRequest;
import com.netease.mpay.server.request.pay.signpay.ContractApplyRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Applies for a contract of one sign method, and with an order id also pays the order by it. The answer is a
 * Message2 whose hint is the page where the user signs.
 */
public class SignAgreementTask extends StoredAccountTask {
    private final int signMethod;
    private String orderId;

    public SignAgreementTask(Activity activity, String gameId, String userType, int signMethod, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.signMethod = signMethod;
        setForeground();
    }

    public SignAgreementTask setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        String deviceId = context.getProfile().deviceId;
        if (TextUtils.isEmpty(orderId)) {
            return new ServerClient(activity, gameId, productId).execute(
                    new ContractApplyRequest(deviceId, storedAccount.userId, storedAccount.token, signMethod));
        }
        return new ServerClient(activity, gameId, productId).execute(
                new ContractApplyAndPayRequest(deviceId, storedAccount.userId, storedAccount.token, signMethod, orderId));
    }
}
