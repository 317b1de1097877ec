/*
 * Receives the outcome of an SMS code send. On success it shows a toast and reports success to the
 * view's result callback. On failure it shows the upload or sent alert when the server supplied
 * account info, and otherwise toasts the message; in both cases it reports failure.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class CaptchaSendCallback implements SmsSendTask.Callback {
    final ContentViewListener listener;
    final MobileSmsLoginView.SendCodeResultCallback resultCallback;

    CaptchaSendCallback(ContentViewListener listener, MobileSmsLoginView.SendCodeResultCallback resultCallback) {
        this.listener = listener;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onError(String message, ServerException.AccountInfo accountInfo) {
        // Account info replaces the plain toast with an alert, and that alert's confirm path runs
        // through DialogConfirmCallback.
        if (accountInfo != null) {
            CaptchaLoginProcess.showUploadDialog(this.listener.process.activity, accountInfo, new DialogConfirmCallback(this, accountInfo));
        } else {
            this.listener.process.toast(message);
        }
        // This runs whichever branch was taken, so the view learns the send failed even while an
        // alert is showing.
        this.resultCallback.onFailure();
    }

    @Override
    public void onSuccess() {
        this.listener.process.toast(PluginFacade.getText(this.listener.process.activity, R.string.netease_mpay__sms_send_success));
        this.resultCallback.onSuccess();
    }
}
