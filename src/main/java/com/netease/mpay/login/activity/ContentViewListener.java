/*
 * Handles the MobileVerify view's events for a CaptchaLoginProcess. Skip and close leave the step,
 * assist calls openAppealPage with 2, and cancel goes back. sendCode starts an SmsSendTask, while
 * a typed code or a confirmed alert starts a CaptchaSubmitTask. Both tasks read the game id and
 * user type from the process's UsernameIntent, and their results flow on to CaptchaSendCallback or
 * ContentViewLoginCallback.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.UsernameIntent;
import com.netease.mpay.task.CaptchaSubmitTask;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.content.MobileVerify;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class ContentViewListener implements MobileVerify.MobileVerifyCallback {
    final CaptchaLoginProcess process;

    ContentViewListener(CaptchaLoginProcess process) {
        this.process = process;
    }

    /** Skipping the verification: a forced one offers a retry, otherwise the account logs in as is. */
    @Override
    public void onSkip() {
        UsernameIntent data = (UsernameIntent) process.intentData;
        if (data.forceSms) {
            data.showRetryDialog(process.activity, new CancelIntent());
        } else {
            data.loginByUid(
                    process.activity,
                    ((UsernameIntent) process.intentData).uid);
        }
    }

    /**
     * Close reuses navigateToStart, which repeats onSkip's branch.
     */
    @Override
    public void onClose() {
        process.navigateToStart();
    }

    @Override
    public void onAssistClicked() {
        process.openAppealPage(2);
    }

    @Override
    public void onCancel() {
        process.goBack();
    }

    @Override
    public void sendCode(MobileSmsLoginView.SendCodeResultCallback resultCallback) {
        // Errors given to the SendErrorCallback are reported as ERR_LOGOUT. The send result goes
        // to CaptchaSendCallback together with the view's result callback.
        new SmsSendTask(process.activity, ((UsernameIntent) process.intentData).getGameId(),
                ((UsernameIntent) process.intentData).getUserType(),
                new LogoutFailureCallback(this, ((UsernameIntent) process.intentData).uid),
                true,
                new CaptchaSendCallback(this, resultCallback)).execute();
    }

    @Override
    public void onCodeEntered(String captcha) {
        // An empty or null code only shows a prompt toast and starts no task.
        if (TextUtils.isEmpty(captcha)) {
            process.toast(PluginFacade.getText(process.activity, R.string.netease_mpay__login_input_captcha));
        } else {
            // A typed code is submitted with no session token and no dialog to dismiss.
            submitCaptcha(captcha, null, null);
        }
    }

    /**
     * There are two callers. onCodeEntered passes a code, with a null token and no dialog.
     * DialogConfirmCallback passes a null code, the session token and the confirmed alert. The
     * dialog travels to ContentViewLoginCallback, which closes it.
     */
    final void submitCaptcha(String captcha, String sessionToken, Dialog dialog) {
        new CaptchaSubmitTask(process.activity, ((UsernameIntent) process.intentData).getGameId(),
                ((UsernameIntent) process.intentData).getUserType(),
                ((UsernameIntent) process.intentData).clientUsername,
                ((UsernameIntent) process.intentData).uid, captcha, sessionToken, ((UsernameIntent) process.intentData).forceSms,
                new ContentViewLoginCallback(this, dialog)).execute();
    }
}
