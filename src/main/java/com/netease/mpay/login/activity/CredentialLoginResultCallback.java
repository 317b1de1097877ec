/*
 * Receives the outcome of a login started by ContentListener.loginWithSms with an SMS code or a
 * session token. pendingDialog is null on the plain code path. Otherwise it is dismissed when the
 * task ends, except for errors whose isDismissible() is true, which leave it open.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.server.response.AccountListResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.CredentialLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;

class CredentialLoginResultCallback implements CredentialLoginTask.LoginCallback {

    final ContentListener listener;
    final Dialog pendingDialog;

    CredentialLoginResultCallback(ContentListener listener, Dialog pendingDialog) {
        this.listener = listener;
        this.pendingDialog = pendingDialog;
    }

    @Override
    public void onLoginDataReady(AccountListResponse response) {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }

        // If the server answers with an account list rather than a login, that list opens the
        // mobile related login screen through a MobileVerifyIntent built from the current intent
        // data.
        ActivityLauncher.launch(
                listener.loginActivity.activity,
                ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                new MobileVerifyIntent(listener.loginActivity.intentData, response),
                null,
                1);
        listener.loginActivity.contentView.notifyShown();
    }

    @Override
    public void onLoginError(TaskCallback.TaskError error, String message) {
        if (pendingDialog != null && !error.isDismissible()) {
            pendingDialog.dismiss();
        }

        listener.loginActivity.toast(message);
        // Each of the three outcomes ends in a toast or handover. The list and error outcomes also
        // call notifyShown on the content view.
        listener.loginActivity.contentView.notifyShown();
    }

    @Override
    public void onLoginResult(LoginResp response) {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        listener.loginActivity.handleServerResponse(response);
    }
}
