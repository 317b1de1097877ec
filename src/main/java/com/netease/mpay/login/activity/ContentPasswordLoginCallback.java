/*
 * Receives the outcome of a password login: a success is traced and passed to the activity's
 * server response handling, and an error toasts its message.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;

class ContentPasswordLoginCallback implements BaseLoginTask.LoginResultCallback {

    final ContentListener listener;

    ContentPasswordLoginCallback(ContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(LoginResp response) {
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        listener.loginActivity.handleServerResponse(response);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // When the server forces SMS login, the view switches to the SMS page before the message
        // is shown, so the user lands where they can continue.
        if (TaskCallback.TaskError.ERR_FORCE_SMS_LOGIN == error) {
            listener.loginActivity.contentView.switchToSmsPage();
        }
        listener.loginActivity.toast(message);
    }
}
