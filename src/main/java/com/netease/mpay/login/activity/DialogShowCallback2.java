/*
 * Turns confirmation of the captcha dialog into a new password-login attempt for the mini migrate
 * flow.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

class DialogShowCallback2 implements CaptchaLoginProcess.DialogCallback {

    final VerifyCallback2 verifyCallback;

    DialogShowCallback2(VerifyCallback2 verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onDialogConfirmed(Dialog dialog) {
        // No password is sent. The dialog is passed on so that MigrateCallback2 can dismiss it
        // when the login ends.
        verifyCallback.dialogCallback.submitPasswordLogin(null, dialog);
    }
}
