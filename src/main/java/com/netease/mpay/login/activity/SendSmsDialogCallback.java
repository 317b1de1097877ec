/*
 * Links the captcha upload dialog back to login: on confirm, it logs in with the account's session
 * token instead of an SMS code and passes the dialog along, so CredentialLoginResultCallback can
 * close it.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ServerException;

class SendSmsDialogCallback implements CaptchaLoginProcess.DialogCallback {

    final SendSmsCallback sendSmsCallback;
    final ServerException.AccountInfo account;

    SendSmsDialogCallback(SendSmsCallback sendSmsCallback, ServerException.AccountInfo account) {
        this.sendSmsCallback = sendSmsCallback;
        this.account = account;
    }

    @Override
    public void onDialogConfirmed(Dialog pendingDialog) {
        sendSmsCallback.listener.loginWithSms(null, account.sessionToken, pendingDialog);
    }
}
