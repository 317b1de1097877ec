/*
 * Routes the CheckAccountTask answer for a mobile2 number. A registered number opens the mobile2
 * login page, at once when the privacy box is checked or after the user agrees. An unregistered
 * number first shows the service rule dialog when the box is checked. With the box unchecked, it
 * asks for privacy consent, with the service rule link attached. Errors only show a toast.
 */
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

class Mobile2CheckCallback implements TaskCallback {
    final LoginViewListener listener;
    final String mobile;

    Mobile2CheckCallback(LoginViewListener listener, String mobile) {
        this.listener = listener;
        this.mobile = mobile;
    }

    /**
     * Used both for the rule link inside the privacy prompt and for the dialog's rule click; it
     * opens the registration agreement link from the check response.
     */
    final void onServiceRuleAccepted(LoginInfoResponse loginInfo) {
        listener.presenter.openWebLink(loginInfo.regAgreement);
        StatsTracker.getInstance().trackClick(listener.presenter.activity, "service_rule");
    }

    private void requestServiceRuleDialog(LoginInfoResponse loginInfo) {
        new ServiceRuleDialog(listener.presenter.activity, new ServiceRuleDialogCallback(this, loginInfo)).show();
    }

    public void onMobile2CheckResult(LoginInfoResponse loginInfo) {
        // Without a view or settings the result is dropped, after a trace call with 1 and 0.
        if (listener.presenter.loginView == null || listener.presenter.settings == null) {
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            return;
        }
        if (loginInfo.registered) {
            if (listener.presenter.loginView.isPrivacyChecked()) {
                navigateToMobile2Login(loginInfo);
            } else {
                listener.presenter.loginView.runAfterPrivacyAgreed(() -> navigateToMobile2Login(loginInfo));
            }
        } else if (listener.presenter.loginView.isPrivacyChecked()) {
            requestServiceRuleDialog(loginInfo);
        } else {
            // An unregistered number with the box unchecked goes straight to mobile2 login once
            // privacy is agreed, with no separate rule dialog; the last argument supplies the rule
            // link action.
            listener.presenter.loginView.checkPrivacyThen(() -> navigateToMobile2Login(loginInfo), false, true,
                    () -> onServiceRuleAccepted(loginInfo));
        }
    }

    @Override
    public void onSuccess(Object response) {
        onMobile2CheckResult((LoginInfoResponse) response);
    }

    final void navigateToMobile2Login(LoginInfoResponse loginInfo) {
        // The mobile2 page gets the number kept in this callback together with the check response.
        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new MobileLoginIntent(listener.presenter.intentData.withoutCallback(), mobile, null,
                        LoginIntent.LoginFrom.LOGIN, loginInfo), null, 6);
    }

    @Override
    public void onError(TaskError error, String message) {
        listener.presenter.toast(message);
    }
}
