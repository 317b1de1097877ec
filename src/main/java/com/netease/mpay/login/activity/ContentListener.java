/*
 * Turns each action from the mobile login view into work for the owning SmsLoginActivity. Empty
 * input is rejected with a prompt toast, a password login runs MaskedLoginTask, an SMS code login
 * runs CredentialLoginTask, and a code request runs SmsSendTask. Each task gets a small callback
 * object that keeps this listener and reaches the activity's intentData, contentView and toast
 * through loginActivity. The page-switch methods use loginActivity.contentView, which
 * SmsLoginActivity assigns in onCreate.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.task.CredentialLoginTask;
import com.netease.mpay.task.MaskedLoginTask;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.content.MobileLogin;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class ContentListener implements MobileLogin.MobileLoginCallback {

    final SmsLoginActivity loginActivity;

    ContentListener(SmsLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /** The close button leaves the login flow. */
    @Override
    public void onClose() {
        loginActivity.navigateToStart();
    }

    @Override
    public void onMessage(String smsCode) {
        // An empty or null code never reaches the server; the user gets the captcha prompt
        // instead.
        if (TextUtils.isEmpty(smsCode)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__login_input_captcha));
        } else {
            // Plain code login with no session token and no dialog, unlike the
            // SendSmsDialogCallback path, which passes a token and a null code.
            loginWithSms(smsCode, null, null);
        }
    }

    @Override
    public void showToast(String message) {
        loginActivity.toast(message);
    }

    @Override
    public void onInput(String password) {
        if (TextUtils.isEmpty(password)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__login_input_password));
        } else {

            // The password is sent with the stored preferAccount; the result comes back through
            // ContentPasswordLoginCallback, which may switch to the SMS page.
            new MaskedLoginTask(loginActivity.activity, loginActivity.intentData.getGameId(), loginActivity.intentData.getUserType(), loginActivity.intentData.createRequest(), loginActivity.intentData.preferAccount, password,
                    new ContentPasswordLoginCallback(this)).execute();
        }
    }

    /** The back button goes back a page. */
    @Override
    public void onCancel() {
        loginActivity.goBack();
    }

    /** The pages' assist link opens the appeal page. */
    @Override
    public void onBack() {
        onAppealClicked();
    }

    @Override
    public void onSwitchPage() {
        loginActivity.contentView.switchToPasswordPage();
    }

    @Override
    public void onRetry() {
        loginActivity.contentView.switchToSmsPage();
    }

    @Override
    public void onLoginSuccess(MobileSmsLoginView.SendCodeResultCallback sendCodeCallback) {
        // BindCallback handles the bind outcome, while SendSmsCallback reports whether the send
        // worked back to sendCodeCallback.
        new SmsSendTask(loginActivity.activity, loginActivity.intentData.getGameId(), loginActivity.intentData.getUserType(),
                new BindCallback(this, loginActivity.intentData.preferAccount), true, new SendSmsCallback(this, sendCodeCallback)).execute();
    }

    /**
     * Also reached from onBack, so the assist link shares this single appeal entry.
     */
    void onAppealClicked() {
        loginActivity.openAppealPage(2);
    }

    /**
     * Shared by the code entry path and the captcha dialog path, so either smsCode or sessionToken
     * is null, depending on the caller.
     */
    final void loginWithSms(String smsCode, String sessionToken, Dialog pendingDialog) {
        new CredentialLoginTask(loginActivity.activity, loginActivity.intentData.getGameId(), loginActivity.intentData.getUserType(), loginActivity.intentData.createRequest(), loginActivity.intentData.preferAccount, smsCode, sessionToken,
                new CredentialLoginResultCallback(this,  pendingDialog)).execute();
    }
}
