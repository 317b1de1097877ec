package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractApplyAndPayRequest;
import com.netease.mpay.server.request.pay.signpay.ContractApplyRequest;
import com.netease.mpay.server.response.Message2;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Applies for a contract to be signed by scanning: the answer's title is the QR image's address and its content
 * the QR code's id, which SignStateTask polls. Gives a Result with the image loaded at the given size.
 */
public class SignQrCodeTask extends StoredAccountTask {

    public static class Result {
        public Bitmap qrCode;
        public String token;
    }

    private final int signMethod;
    private final int size;
    private String orderId;

    public SignQrCodeTask(Activity activity, String gameId, String userType, int signMethod, int size, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.signMethod = signMethod;
        this.size = size;
    }

    public SignQrCodeTask setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        String deviceId = context.getProfile().deviceId;
        Message2 message = new ServerClient(activity, gameId, productId).execute(TextUtils.isEmpty(orderId)
                ? new ContractApplyRequest(deviceId, storedAccount.userId, storedAccount.token, signMethod)
                : new ContractApplyAndPayRequest(deviceId, storedAccount.userId, storedAccount.token, signMethod, orderId));
        Result result = new Result();
        result.token = message.getContent();
        if (!TextUtils.isEmpty(message.getTitle())) {
            result.qrCode = context.execution.getImageCache().getBitmap(message.getTitle(), size, size, false, true);
        }
        return result;
    }
}
