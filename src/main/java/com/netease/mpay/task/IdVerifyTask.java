/*
 * Submits a real name and ID number for the logged-in user and reports the outcome through its own
 * callback. request sends the verification with the device id and the login user id and token.
 * When the server rejects it, the reply's invalid_field is recorded before the exception goes on.
 * onResult wraps the callback so a failure carries that recorded field, which is the state shared
 * between request and the result handler.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.VerifyRealnameRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class IdVerifyTask extends BaseTask {

    /**
     * Names the input the server flagged on a failed verification.
     */
    public enum InvalidField {
        ID_NUM,
        REALNAME
    }

    public interface IdVerifyCallback {
        void onVerified(RealnameInfoResponse resp);
        void onVerifyFailed(TaskCallback.TaskError errId, String errMessage, InvalidField invalidField);
    }

    public IdVerifyTask(Activity activity, String gameId, String channel,
                        String realname, String idNumber,
                        String province, String city, String signature, IdVerifyCallback callback) {
        // The base callback is null, so results reach IdVerifyCallback only through the wrapper
        // built in onResult.
        super(activity, gameId, channel, null);
        this.realname = realname;
        this.idNumber = idNumber;
        this.province = province;
        this.city = city;
        this.sign = signature;
        this.callback = callback;
        this.invalidField = null;
    }

    @Override
    protected RealnameInfoResponse request(TaskContext context) throws ServerException {
        try {
            ServerClient sc = new ServerClient(activity, gameId, productId);
            return (RealnameInfoResponse) sc.execute(new VerifyRealnameRequest(context.getProfile().deviceId, context.getLoginInfo().userId, context.getLoginInfo().token, realname, province, idNumber));
        } catch (ServerException e) {
            JSONObject jsonData = e.getJsonData();
            // For example, jsonData {"invalid_field":"id_num"} gives "id_num" and so ID_NUM. An
            // absent key or any other value leaves invalidField null.
            String invalidField = jsonData != null ? jsonData.optString("invalid_field") : null;

            if (TextUtils.equals(invalidField, "id_num")) {
                this.invalidField = InvalidField.ID_NUM;
            } else if (TextUtils.equals(invalidField, "realname")) {
                this.invalidField = InvalidField.REALNAME;
            }
            // Rethrowing keeps the base task's error handling; the recorded field is read later in
            // onError.
            throw e;
        }
    }

    @Override
    protected void onResult(TaskResult taskResult, TaskCallback finalCallback) {
        super.onResult(taskResult, new TaskCallback() {

            @Override
            public void onSuccess(Object result) {
                onVerified((RealnameInfoResponse)result);
            }

            public void onVerified(RealnameInfoResponse resp) {
                if (callback != null) {
                    callback.onVerified(resp);
                }
            }

            @Override
            public void onError(TaskError errId, String errMessage) {
                if (callback != null) {
                    callback.onVerifyFailed(errId, errMessage, invalidField);
                }
            }
        });
    }

    private final String realname;
    private final String idNumber;
    private final String province;
    private final String city;
    private final String sign;
    private final IdVerifyCallback callback;

    private InvalidField invalidField;
}
