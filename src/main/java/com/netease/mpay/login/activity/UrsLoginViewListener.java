/*
 * Connects the SMS login view to UrsInputLoginActivity by turning view events into toasts,
 * navigation and background tasks. Looking up a user's mobiles runs a UrsLoginTask answered by
 * MobileListCallback. Sending a code runs an SmsSendTask answered by SmsSendCallback. Login calls
 * the activity's submitUrsLogin.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.task.UrsLoginTask;
import com.netease.mpay.view.content.UrsSmsLoginContent;
import com.netease.mpay.view.subview.SmsLoginSubView;

class UrsLoginViewListener implements UrsSmsLoginContent.UrsSmsLoginHostListener {

    final UrsInputLoginActivity inputActivity;

    UrsLoginViewListener(UrsInputLoginActivity inputActivity) {
        this.inputActivity = inputActivity;
    }

    @Override
    public void onInvalidEmail() {
        inputActivity.toast(
                AccountUtils.getGameString(
                        inputActivity.activity,
                        ((AuthIntent) inputActivity.intentData).getGameId(),
                        R.string.netease_mpay__login_err_format_template, 1));
    }

    @Override
    public void onClose() {
        inputActivity.navigateToStart();
    }

    @Override
    public void onEmptyEmail() {
        inputActivity.toast(AccountUtils.getGameString(inputActivity.activity, ((AuthIntent) inputActivity.intentData).getGameId(), R.string.netease_mpay__login_input_urs_template, 1));
    }

    @Override
    public void fetchRelatedMobile(String userName, SmsLoginSubView.SmsCodeCallback callback) {
        new UrsLoginTask(inputActivity.activity,
                ((AuthIntent) inputActivity.intentData).getGameId(),
                ((AuthIntent) inputActivity.intentData).getUserType(),
                userName,
                new MobileListCallback(this, callback, userName)).execute();
    }

    @Override
    public void showToast(String msg) {
        inputActivity.toast(msg);
    }

    @Override
    public void onCancel() {
        inputActivity.goBack();
    }

    @Override
    public void sendSmsCode(EmailRelatedMobile mobile, String sessionToken, SmsLoginSubView.SmsSuccessCallback callback) {
        new SmsSendTask(inputActivity.activity,
                ((AuthIntent) inputActivity.intentData).getGameId(),
                ((AuthIntent) inputActivity.intentData).getUserType(),
                new SmsSendTask.SmsRequest(mobile.email, sessionToken),
                true,
                new SmsSendCallback(this, callback, sessionToken, mobile)).execute();
    }

    @Override
    public void login(String userName, String mobile, String pwd, SmsLoginSubView.SmsFailureCallback callback) {
        inputActivity.submitUrsLogin(userName, mobile, pwd, null, callback, null);
    }

}
