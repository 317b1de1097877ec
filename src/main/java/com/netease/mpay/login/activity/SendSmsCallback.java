/*
 * Reports the result of an SMS code request back to the SMS login view through sendCodeCallback.
 * On success it toasts the sent notice. On error it shows the captcha upload dialog when the
 * server returned account info, and otherwise toasts the error.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class SendSmsCallback implements SmsSendTask.Callback {

    final ContentListener listener;
    final MobileSmsLoginView.SendCodeResultCallback sendCodeCallback;

    SendSmsCallback(ContentListener listener, MobileSmsLoginView.SendCodeResultCallback sendCodeCallback) {
        this.listener = listener;
        this.sendCodeCallback = sendCodeCallback;
    }

    @Override
    public void onError(String error, ServerException.AccountInfo account) {
        if (account != null) {
            CaptchaLoginProcess.showUploadDialog(listener.loginActivity.activity, account,
                    new SendSmsDialogCallback(this, account));
        } else {
            listener.loginActivity.toast(error);
        }
        // onFailure runs in both error branches, even while the upload dialog is showing, so every
        // send request ends in exactly one success or failure call.
        sendCodeCallback.onFailure();
    }

    @Override
    public void onSuccess() {
        listener.loginActivity.toast(PluginFacade.getText(listener.loginActivity.activity, R.string.netease_mpay__sms_send_success));
        sendCodeCallback.onSuccess();
    }
}
