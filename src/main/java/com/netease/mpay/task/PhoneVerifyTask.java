/*
 * Sends a phone verification request with the current login's user id, the given phone number and
 * the stored udid. After the base result handling, onResult reports to the PhoneVerifyCallback:
 * success, a plain error for rejected codes, a detailed error when the failure carries account
 * info, and a plain error otherwise.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.ServerResponseCode;
import com.netease.mpay.server.request.login.PhoneVerifyRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class PhoneVerifyTask extends BaseTask {

    public interface PhoneVerifyCallback {
        void onSuccess();

        void onError(String msg);

        void onErrorWithDetail(String msg, ServerException.AccountInfo errorDetail);
    }

    private String phone;
    private PhoneVerifyCallback callback;

    public PhoneVerifyTask(Activity activity, String appId, String gameId, String phone, PhoneVerifyCallback callback) {
        // The base task gets no callback, so results reach the caller only through
        // PhoneVerifyCallback.
        super(activity, appId, gameId, null);
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        String udid = context.execution.getPrefStore().getUdid(activity);
        return (TokenResp) new ServerClient(activity, gameId, productId).execute((new PhoneVerifyRequest(context.getLoginInfo().userId, phone, udid)));
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        super.onResult(result, callback);

        if (result.success) {
            this.callback.onSuccess();
        } else {
            // Rejected codes are checked first, so they produce a plain error even when account
            // info is attached.
            if (ServerResponseCode.isRejected(result.code)) {
                this.callback.onError(result.message);
            } else if (result.data instanceof ServerException.AccountInfo) {
                this.callback.onErrorWithDetail(result.message, (ServerException.AccountInfo) result.data);
            } else {
                this.callback.onError(result.message);
            }
        }
    }
}
