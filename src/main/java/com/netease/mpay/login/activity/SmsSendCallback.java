/*
 * Receives the outcome of the SMS send that UrsLoginViewListener.sendSmsCode starts. Success shows
 * a toast and notifies the sub view through its success callback. Failure either shows a toast or
 * opens a captcha dialog, and VerifyDialogCallback turns that dialog's confirmation into a login
 * using the stored account and mobile.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.SmsLoginSubView;

class SmsSendCallback implements SmsSendTask.Callback {

    final UrsLoginViewListener viewListener;
    final SmsLoginSubView.SmsSuccessCallback successCallback;
    final String account;
    final EmailRelatedMobile mobile;

    SmsSendCallback(UrsLoginViewListener viewListener, SmsLoginSubView.SmsSuccessCallback successCallback, String account, EmailRelatedMobile mobile) {
        this.viewListener = viewListener;
        this.successCallback = successCallback;
        this.account = account;
        this.mobile = mobile;
    }

    @Override
    public void onError(String sessionToken, ServerException.AccountInfo captchaData) {
        if (captchaData != null) {
            CaptchaLoginProcess.showUploadDialog(viewListener.inputActivity.activity, captchaData,
                    new VerifyDialogCallback(this, captchaData));
        } else {
            viewListener.inputActivity.toast(sessionToken);
        }
    }


    @Override
    public void onSuccess() {
        viewListener.inputActivity.toast(PluginFacade.getText(viewListener.inputActivity.activity, R.string.netease_mpay__sms_send_success));

        successCallback.onSuccess();
    }
}
