package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.MobileSmsRequest;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

import org.json.JSONObject;

/**
 * Sends a login SMS code to the mobile number of an account. The request names the account (and
 * the session of a check the user passed); the server may answer with the mobile number the
 * account is bound to. The outcome goes to the Callback.
 */
public class SmsSendTask extends BaseTask {

    /** The account to send the code for, and the session token of a captcha check, if any. */
    public static class SmsRequest {
        final String account;
        final String sessionToken;

        public SmsRequest(String account, String sessionToken) {
            this.account = account;
            this.sessionToken = sessionToken;
        }
    }

    /** A request for the account the login page prefers, told which mobile number the code went to. */
    public abstract static class BindCallback extends SmsRequest {
        public BindCallback(String preferAccount) {
            super(preferAccount, null);
        }

        public abstract void onBindSuccess(String mobile);
    }

    /** A request for a logged-in user, told when its login has expired. */
    public abstract static class SendErrorCallback extends SmsRequest {
        public SendErrorCallback(String uid) {
            super(uid, null);
        }

        public abstract void onError(String message);
    }

    /** The outcome: sent, or why not (with the account when the server asks for a check first). */
    public interface Callback {
        void onSuccess();

        void onError(String message, ServerException.AccountInfo accountInfo);
    }

    private final SmsRequest smsRequest;
    private final Callback resultCallback;

    public SmsSendTask(Activity activity, String gameId, String userType, SmsRequest smsRequest, boolean foreground, Callback callback) {
        super(activity, gameId, userType, null);
        this.smsRequest = smsRequest;
        this.resultCallback = callback;
        if (foreground) {
            setForeground();
        }
    }

    @Override
    protected JSONObject request(TaskContext context) throws ServerException {
        return new ServerClient(activity, gameId, productId).execute(new MobileSmsRequest(context.getProfile().deviceId,
                smsRequest.account, smsRequest.sessionToken, context.execution.getPrefStore().getUdid(activity)));
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        if (result.success) {
            String mobile = ((JSONObject) result.data).optString("mobile");
            if (smsRequest instanceof BindCallback && !mobile.isEmpty()) {
                ((BindCallback) smsRequest).onBindSuccess(mobile);
            }
            resultCallback.onSuccess();
        } else if (TaskCallback.TaskError.fromCode(result.code).isLogout() && smsRequest instanceof SendErrorCallback) {
            ((SendErrorCallback) smsRequest).onError(result.message);
        } else {
            resultCallback.onError(result.message, result.data instanceof ServerException.AccountInfo ? (ServerException.AccountInfo) result.data : null);
        }
    }
}
