/*
 * Asks the server to send a verification SMS for one account name and action type, and reports the
 * outcome through a three-way Callback2. The constructor starts the task itself, so creating an
 * instance is enough to send the request. request builds a ServerClient from the base task's
 * activity, game id and product id. onResult first lets the base class handle the TaskResult, then
 * picks success, a plain failure message, or a failure carrying account details.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.SendVerifySmsRequest;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class ActionTask extends BaseTask {

    public interface Callback2 {
        void onSuccess();

        void onFailure(String message);

        void onFailureWithError(String message, ServerException.AccountInfo error);
    }

    private String accountName;
    private int actionType;

    private Callback2 callback;

    public ActionTask(Activity activity, String gameId, String channel, String accountName, int actionType, Callback2 callback) {
        super(activity, gameId, channel, null);
        this.accountName = accountName;
        this.actionType = actionType;
        this.callback = callback;
        // Execution starts only after the three fields are set, because request and onResult read
        // them.
        super.execute();
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        ServerClient myClient = new ServerClient(activity, gameId, productId);
        // The device id comes from the task context's profile. The response body is not kept, so
        // success depends only on the request not throwing.
        myClient.execute(new SendVerifySmsRequest(context.getProfile().deviceId, accountName, actionType));
        return null;
    }

    @Override
    protected void onResult(TaskResult msg, TaskCallback callback) {
        // The base handling runs first, and only then is this task's own Callback2 notified.
        super.onResult(msg, callback);
        if (msg.success) {
            this.callback.onSuccess();
        } else {
            // Codes that LoginTypeUtil treats as simple get only the message. Every other failure
            // also tries to pass the result's data along as account info.
            if (LoginTypeUtil.isSimpleError(msg.code)) {
                this.callback.onFailure(msg.message);
            } else {
                ServerException.AccountInfo error = null;
                try {
                    // If the data is null or of another type, error stays null and
                    // onFailureWithError still runs with the message.
                    error = (ServerException.AccountInfo) msg.data;
                } catch (ClassCastException | NullPointerException e) {
                }
                this.callback.onFailureWithError(msg.message, error);
            }
        }
    }

}
