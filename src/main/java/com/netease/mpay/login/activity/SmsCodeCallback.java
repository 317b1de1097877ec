/*
 * Takes the result of the mobile account query started by LoginViewCallback.showMessage and opens
 * MobileLoginActivity, waiting for privacy agreement or the service rule dialog where needed.
 * Errors only show a toast.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;

class SmsCodeCallback implements TaskCallback {

    final LoginViewCallback viewCallback;
    final String phone;

    SmsCodeCallback(LoginViewCallback viewCallback, String phone) {
        this.viewCallback = viewCallback;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object param) {
        // The task's result is expected to be a MobileCheckResult.
        onCheckResult((MobileCheckResult) param);
    }

    /**
     * Without a view, the attempt is traced as failed and dropped. A registered number opens mobile
     * login at once or after privacy agreement. Other results show the service rule dialog when
     * privacy is already checked.
     */
    public void onCheckResult(final MobileCheckResult result) {
        if (viewCallback.presenter.loginView == null) {
            // Traced as failure so that the started login trace is closed.
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            return;
        }

        if (result.registered) {
            if (viewCallback.presenter.loginView.isPrivacyChecked()) {
                launchMobileLogin(result);
            } else {
                // The page opens only after the user agrees to privacy.
                viewCallback.presenter.loginView.runAfterPrivacyAgreed(() -> launchMobileLogin(result));
            }
        } else {
            if (viewCallback.presenter.loginView.isPrivacyChecked()) {
                showServiceRuleDialog(result);
            } else {
                // With privacy unchecked and the number unregistered, the login page opens once
                // the check passes. No action is given for the last argument.
                viewCallback.presenter.loginView.checkPrivacyThen(
                        () -> launchMobileLogin(result),
                        false, true, null);
            }
        }
    }

    private void showServiceRuleDialog(final MobileCheckResult result) {
        // Agreeing opens the login page through SmsServiceRuleCallback with the same result.
        new ServiceRuleDialog(viewCallback.presenter.activity, new SmsServiceRuleCallback(this, result)).show();
    }

    /**
     * Request code 6, as for the other login pages opened from the login view.
     */
    final void launchMobileLogin(MobileCheckResult result) {
        ActivityLauncher.launch(viewCallback.presenter.activity,
                ActivityLauncher.ActivityType.MobileLoginActivity,
                new LoginIntent(((ActionIntent) viewCallback.presenter.intentData).withoutCallback(), phone, null,
                        LoginIntent.LoginFrom.LOGIN, result), null, 6);
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        // Shows the error only; the view stays as it is.
        viewCallback.presenter.toast(message);
    }
}
