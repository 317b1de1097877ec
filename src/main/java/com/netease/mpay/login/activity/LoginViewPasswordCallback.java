/*
 * Finishes the page after a successful account-and-password login started from the view, or on
 * failure shows the message and tells the view so it can reset its input. Both outcomes are
 * traced.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.widget.ClientLogTracker;

class LoginViewPasswordCallback implements BaseLoginTask.LoginResultCallback {

    final LoginViewCallback viewCallback;
    final UrsLoginSubView.LoginFailureCallback failureCallback;

    LoginViewPasswordCallback(LoginViewCallback viewCallback, UrsLoginSubView.LoginFailureCallback failureCallback) {
        this.viewCallback = viewCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onComplete(LoginResp rawData) {
        // Traced as success (0, 0) before the page finishes.
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        viewCallback.presenter.dispatchIntent(new LoginResult2(rawData));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        // Traced as failure with code 1. The view's failure callback runs after the toast.
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        viewCallback.presenter.toast(message);
        failureCallback.onFailure();
    }
}
