package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

/**
 * Counterpart of MobileCheckCallback for CheckAccountTask. It takes a LoginInfoResponse and
 * launches Mobile2LoginActivity.
 */
class Mobile2CheckCallback implements TaskCallback {
    final LoginViewListener outer;
    final String mobile;

    Mobile2CheckCallback(LoginViewListener outer, String mobile) {
        this.outer = outer;
        this.mobile = mobile;
    }

    /**
     * Opens the rule page named in the response and logs the click. The login does not advance.
     */
    final void onServiceRuleAccepted(LoginInfoResponse loginInfo) {
        outer.outer.openWebLink(loginInfo.regAgreement);
        StatsTracker.getInstance().trackClick(outer.outer.activity, "service_rule");
    }

    private void requestServiceRuleDialog(LoginInfoResponse loginInfo) {
        new ServiceRuleDialog(outer.outer.activity, new ServiceRuleDialogCallback(this, loginInfo)).show();
    }

    public void onMobile2CheckResult(LoginInfoResponse loginInfo) {
        // An unready view is traced as done with (1, 0) before the result is dropped.
        if (outer.outer.loginView == null || outer.outer.settings == null) {
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            return;
        }
        if (loginInfo.registered) {
            if (outer.outer.loginView.isPrivacyChecked()) {
                navigateToMobile2Login(loginInfo);
            } else {
                outer.outer.loginView.runAfterPrivacyAgreed(() -> navigateToMobile2Login(loginInfo));
            }
        } else if (outer.outer.loginView.isPrivacyChecked()) {
            requestServiceRuleDialog(loginInfo);
        } else {
            // Unlike MobileCheckCallback, the privacy request also gets an action that opens the
            // response's rule page.
            outer.outer.loginView.checkPrivacyThen(() -> navigateToMobile2Login(loginInfo), false, true,
                    () -> onServiceRuleAccepted(loginInfo));
        }
    }

    @Override
    public void onSuccess(Object response) {
        onMobile2CheckResult((LoginInfoResponse) response);
    }

    final void navigateToMobile2Login(LoginInfoResponse loginInfo) {
        ActivityLauncher.launch(outer.outer.activity, ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new MobileLoginIntent(outer.outer.intentData.withoutCallback(), mobile, null,
                        LoginIntent.LoginFrom.LOGIN, loginInfo), null, 6);
    }

    @Override
    public void onError(TaskError error, String message) {
        outer.outer.toast(message);
    }
}
