/*
 * Turns confirmation of the captcha dialog into a new password-login attempt for the cloud migrate
 * flow.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

class DialogShowCallback implements CaptchaLoginProcess.DialogCallback {

    final VerifyCallback verifyCallback;

    DialogShowCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onDialogConfirmed(Dialog dialog) {
        // No password is sent. The dialog is passed on so that MigrateCallback can dismiss it when
        // the login ends.
        verifyCallback.dialogCallback.submitPasswordLogin(null, dialog);
    }
}
