package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.QrcodeContractQueryRequest;
import com.netease.mpay.server.response.PageIndexResp;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Asks how far the signing by QR code has got. The request answers qrcode_status and sign_status: a sign_status of
 * 1 is signed; else a qrcode_status of 1 is scanned and 2 expired; anything else gives null (nothing new yet).
 */
public class SignStateTask extends StoredAccountTask {

    public enum SignState {
        SIGNED,
        NO_SIGN_QR_CODE_SCANNED,
        NO_SIGN_QR_CODE_EXPIRED
    }

    private final String qrcodeUid;

    public SignStateTask(Activity activity, String gameId, String userType, String qrcodeUid, boolean foreground, TaskCallback callback) {
        super(activity, gameId, userType, callback);
        this.qrcodeUid = qrcodeUid;
        if (foreground) {
            setForeground();
        }
    }

    @Override
    protected Object executeTask(TaskContext context) throws ServerException {
        PageIndexResp resp = new ServerClient(activity, gameId, productId).execute(
                new QrcodeContractQueryRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token, qrcodeUid));
        if (resp.pageSize == 1) {
            return SignState.SIGNED;
        } else if (resp.pageIndex == 1) {
            return SignState.NO_SIGN_QR_CODE_SCANNED;
        } else if (resp.pageIndex == 2) {
            return SignState.NO_SIGN_QR_CODE_EXPIRED;
        }
        return null;
    }
}
