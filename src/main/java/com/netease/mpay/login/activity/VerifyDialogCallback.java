/*
 * Once the captcha dialog is confirmed, retries the login using stored SMS-send data and the
 * captcha session token.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ServerException;

class VerifyDialogCallback implements CaptchaLoginProcess.DialogCallback {

    final SmsSendCallback smsSendCallback;
    final ServerException.AccountInfo info;

    VerifyDialogCallback(SmsSendCallback smsSendCallback, ServerException.AccountInfo info) {
        this.smsSendCallback = smsSendCallback;
        this.info = info;
    }

    @Override
    public void onDialogConfirmed(Dialog dialog) {
        // No password or failure callback is passed. The dialog itself is handed over so
        // submitUrsLogin can dismiss it.
        smsSendCallback.viewListener.inputActivity.submitUrsLogin(smsSendCallback.account, smsSendCallback.mobile.email, null, info.sessionToken, null, dialog);
    }
}
