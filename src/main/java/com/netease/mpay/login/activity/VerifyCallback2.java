/*
 * Reports the code-request result of the mini verify view back to it. When the server asks for a
 * captcha, it opens the captcha dialog, whose confirmation reruns the password login through
 * DialogShowCallback2.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.PhoneVerifyTask;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class VerifyCallback2 implements PhoneVerifyTask.PhoneVerifyCallback {

    final DialogCallback2 dialogCallback;
    final MobileSmsLoginView.SendCodeResultCallback sendCodeCallback;

    VerifyCallback2(DialogCallback2 dialogCallback, MobileSmsLoginView.SendCodeResultCallback sendCodeCallback) {
        this.dialogCallback = dialogCallback;
        this.sendCodeCallback = sendCodeCallback;
    }

    @Override
    public void onSuccess() {
        // The view's callback may be null, and then nothing is reported.
        if (sendCodeCallback != null) {
            sendCodeCallback.onSuccess();
        }
    }

    @Override
    public void onError(String message) {
        if (sendCodeCallback != null) {
            // The message is not shown; the view is only told about the failure.
            sendCodeCallback.onFailure();
        }
    }

    @Override
    public void onErrorWithDetail(String message, ServerException.AccountInfo verifyDetail) {
        // The captcha dialog uses the server's detail, and confirming it calls submitPasswordLogin
        // with the dialog.
        CaptchaLoginProcess.showUploadDialog(dialogCallback.miniCallback.miniLogin.presenter.activity, verifyDetail, new DialogShowCallback2(this));
    }
}
