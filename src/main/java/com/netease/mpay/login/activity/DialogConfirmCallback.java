/*
 * Turns confirmation of the sent alert into a captcha submission. The submission carries no code,
 * only the session token from the failed send's account info, and passes the alert along so it is
 * dismissed when the submission ends.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ServerException;

class DialogConfirmCallback implements CaptchaLoginProcess.DialogCallback {
    final CaptchaSendCallback sendCallback;
    final ServerException.AccountInfo info;

    DialogConfirmCallback(CaptchaSendCallback sendCallback, ServerException.AccountInfo info) {
        this.sendCallback = sendCallback;
        this.info = info;
    }

    @Override
    public void onDialogConfirmed(Dialog dialog) {
        sendCallback.listener.submitCaptcha(null, info.sessionToken, dialog);
    }
}
