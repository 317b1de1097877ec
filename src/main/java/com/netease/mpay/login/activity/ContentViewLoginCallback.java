/*
 * Finishes a captcha submission. On success it hands the LoginResp to ServiceLocator, with an
 * ActivityResultCallback that passes the outcome back to the process's onActivityResult. On error
 * it passes the error and the intent's uid to the process's handleTaskError. The optional dialog
 * is the confirmed sent alert; it is closed on success and on errors that are not dismissible.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.UsernameIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;

class ContentViewLoginCallback implements BaseLoginTask.LoginResultCallback {
    final ContentViewListener listener;
    final Dialog dialog;

    ContentViewLoginCallback(ContentViewListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(LoginResp loginResp) {
        // The dialog is closed before the response is handed to ServiceLocator.
        if (dialog != null) {
            dialog.dismiss();
        }
        ServiceLocator.getInstance().handleLoginResponse(
                this.listener.process.activity,
                ((UsernameIntent) listener.process.intentData).withoutCallback(),
                loginResp, null, 3, new ActivityResultCallback(this));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // A dismissible error leaves the dialog open; any other error closes it before the error
        // is handled.
        if (dialog != null && !error.isDismissible()) {
            dialog.dismiss();
        }
        this.listener.process.handleTaskError(error, message, ((UsernameIntent) this.listener.process.intentData).uid);
    }
}
