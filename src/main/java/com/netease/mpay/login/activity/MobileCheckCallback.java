/*
 * Takes the QueryAccountTask answer for a mobile number typed on the login page and opens the
 * mobile login page when the user may continue. The number is kept in the callback so the launched
 * page receives it together with the check result. The service rule dialog reports back through
 * ServiceRuleCallback. Unlike the mobile2 path, the privacy prompt gets no rule-link action, and a
 * missing view or missing settings drop the result without a trace.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;

/**
 * Handles the QueryAccountTask result and routes to mobile login according to registered (a new number agrees first) and the
 * privacy checkbox.
 */
class MobileCheckCallback implements TaskCallback {
    final LoginViewListener listener;
    final String mobile;

    MobileCheckCallback(LoginViewListener listener, String mobile) {
        this.listener = listener;
        this.mobile = mobile;
    }

    private void requestServiceRule(MobileCheckResult result) {
        new ServiceRuleDialog(listener.presenter.activity, new ServiceRuleCallback(this, result)).show();
    }

    public void onMobileCheckResult(MobileCheckResult result) {
        if (listener.presenter.loginView == null || listener.presenter.settings == null) {
            return;
        }
        if (result.registered) {
            if (listener.presenter.loginView.isPrivacyChecked()) {
                navigateToMobileLogin(result);
            } else {
                listener.presenter.loginView.runAfterPrivacyAgreed(() -> navigateToMobileLogin(result));
            }
        } else if (listener.presenter.loginView.isPrivacyChecked()) {
            requestServiceRule(result);
        } else {
            // An unregistered number with the box unchecked needs only privacy consent, not the
            // separate service rule dialog.
            listener.presenter.loginView.checkPrivacyThen(() -> navigateToMobileLogin(result), false, true, null);
        }
    }

    @Override
    public void onSuccess(Object response) {
        onMobileCheckResult((MobileCheckResult) response);
    }

    /**
     * Shared with ServiceRuleCallback.onAgree, so agreeing in the dialog and the direct route
     * launch the same page with the same data.
     */
    final void navigateToMobileLogin(MobileCheckResult result) {
        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.MobileLoginActivity,
                new LoginIntent(listener.presenter.intentData.withoutCallback(), mobile, null,
                        LoginIntent.LoginFrom.LOGIN, result), null, 6);
    }

    @Override
    public void onError(TaskError error, String message) {
        listener.presenter.toast(message);
    }
}
