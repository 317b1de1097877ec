/*
 * Handles the password login started from the cloud verify view. A verify demand leaves the sub
 * view and shows the migrate choice, whose token returns through AccountInputCallback. Success
 * dismisses the captcha dialog and finishes the page. An error shows a toast and hides the sub
 * view.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.AccountPasswordLoginTask;
import com.netease.mpay.task.core.TaskCallback;

class MigrateCallback implements AccountPasswordLoginTask.AccountPasswordLoginCallback {

    final DialogCallback dialogCallback;
    final Dialog dialog;

    MigrateCallback(DialogCallback dialogCallback, Dialog dialog) {
        this.dialogCallback = dialogCallback;
        this.dialog = dialog;
    }

    /**
     * The sub view is hidden and a back press is sent before the migrate tip is shown.
     */
    @Override
    public void onVerifyRequired(ChannelMigrateInfo migrationInfo) {
        dialogCallback.taskCallback.cloudLogin.presenter.loginView.hideSubView();
        dialogCallback.taskCallback.cloudLogin.presenter.loginView.onBackPressed();
        dialogCallback.taskCallback.cloudLogin.showCloudMigrateChoice(migrationInfo, new AccountInputCallback(this));
    }

    @Override
    public void onComplete(LoginResp rawData) {
        // The dialog is null when the login came from onSendCode.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialogCallback.taskCallback.cloudLogin.presenter.dispatchIntent(new LoginResult2(rawData));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        // The dialog is dismissed only for errors whose isDismissible() is false; others leave it
        // open.
        if (dialog != null && !errCode.isDismissible()) {
            dialog.dismiss();
        }
        dialogCallback.taskCallback.cloudLogin.presenter.toast(message);
        dialogCallback.taskCallback.cloudLogin.presenter.loginView.hideSubView();
    }
}
