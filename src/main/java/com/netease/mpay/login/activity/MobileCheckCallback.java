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
    final LoginViewListener outer;
    final String mobile;

    MobileCheckCallback(LoginViewListener outer, String mobile) {
        this.outer = outer;
        this.mobile = mobile;
    }

    private void requestServiceRule(MobileCheckResult result) {
        new ServiceRuleDialog(outer.outer.activity, new ServiceRuleCallback(this, result)).show();
    }

    public void onMobileCheckResult(MobileCheckResult result) {
        // The result is dropped if the view or settings were never set up.
        if (outer.outer.loginView == null || outer.outer.settings == null) {
            return;
        }
        if (result.registered) {
            if (outer.outer.loginView.isPrivacyChecked()) {
                navigateToMobileLogin(result);
            } else {
                outer.outer.loginView.runAfterPrivacyAgreed(() -> navigateToMobileLogin(result));
            }
        } else if (outer.outer.loginView.isPrivacyChecked()) {
            requestServiceRule(result);
        } else {
            outer.outer.loginView.checkPrivacyThen(() -> navigateToMobileLogin(result), false, true, null);
        }
    }

    @Override
    public void onSuccess(Object response) {
        onMobileCheckResult((MobileCheckResult) response);
    }

    final void navigateToMobileLogin(MobileCheckResult result) {
        ActivityLauncher.launch(outer.outer.activity, ActivityLauncher.ActivityType.MobileLoginActivity,
                new LoginIntent(outer.outer.intentData.withoutCallback(), mobile, null,
                        LoginIntent.LoginFrom.LOGIN, result), null, 6);
    }

    @Override
    public void onError(TaskError error, String message) {
        outer.outer.toast(message);
    }
}
