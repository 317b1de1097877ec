/*
 * Handles the password login started from the mini verify view. Success dismisses the captcha
 * dialog if there is one and finishes the page. An error shows a toast and hides the sub view.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.AccountPasswordLoginTask;
import com.netease.mpay.task.core.TaskCallback;

class MigrateCallback2 implements AccountPasswordLoginTask.AccountPasswordLoginCallback {

    final DialogCallback2 dialogCallback;
    final Dialog dialog;

    MigrateCallback2(DialogCallback2 dialogCallback, Dialog dialog) {
        this.dialogCallback = dialogCallback;
        this.dialog = dialog;
    }

    @Override
    public void onVerifyRequired(ChannelMigrateInfo migrationInfo) {

    }

    @Override
    public void onComplete(LoginResp rawData) {
        // The dialog is null when the login came from onSendCode.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialogCallback.miniCallback.miniLogin.presenter.dispatchIntent(new LoginResult2(rawData));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        // The dialog is dismissed only for errors whose isDismissible() is false; others leave it
        // open.
        if (dialog != null && !errCode.isDismissible()) {
            dialog.dismiss();
        }
        dialogCallback.miniCallback.miniLogin.presenter.toast(message);
        dialogCallback.miniCallback.miniLogin.presenter.loginView.hideSubView();
    }
}
