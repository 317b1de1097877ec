/*
 * Receives the CreateAccountTask result for the email and password login started by
 * PhoneLoginListener. Success wraps the LoginResp in LoginResult2 and hands it to
 * PhoneLoginActivity.finishLogin; an error toasts the reason and then calls failureCallback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.UrsLoginSubView;

class PasswordLoginCallback implements BaseLoginTask.LoginResultCallback {
    final PhoneLoginListener listener;
    final UrsLoginSubView.LoginFailureCallback failureCallback;

    PasswordLoginCallback(PhoneLoginListener listener, UrsLoginSubView.LoginFailureCallback failureCallback) {
        this.listener = listener;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onComplete(LoginResp result) {
        listener.loginActivity.finishLogin(new LoginResult2(result));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String reason) {
        listener.loginActivity.toast(reason);
        // Reached only when the task reports an error; the input checks in PhoneLoginListener
        // return before this callback is created.
        failureCallback.onFailure();
    }
}
