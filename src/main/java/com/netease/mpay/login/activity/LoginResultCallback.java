/*
 * Reports the outcome of the account-creation login started from the email form. A success
 * finishes the presenter with a LoginResult2 built from the response. A failure shows the message
 * as a toast and then notifies the form through its failure callback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.view.subview.UrsLoginSubView.LoginFailureCallback;

class LoginResultCallback implements BaseLoginTask.LoginResultCallback {
    final LoginViewListener listener;
    final LoginFailureCallback failureCallback;

    LoginResultCallback(LoginViewListener listener, LoginFailureCallback failureCallback) {
        this.listener = listener;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onComplete(LoginResp resp) {
        listener.presenter.finishWithResult(new LoginResult2(resp));
    }

    @Override
    public void onError(TaskError error, String message) {
        listener.presenter.toast(message);
        failureCallback.onFailure();
    }
}
