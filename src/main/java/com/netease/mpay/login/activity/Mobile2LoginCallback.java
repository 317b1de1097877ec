/*
 * Takes the account check result for the second mobile login and opens Mobile2LoginActivity,
 * waiting for privacy agreement where needed. For an unregistered number it first shows the
 * service rule dialog, or the registration agreement link from the response. Errors only show a
 * toast.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.StatsTracker;

class Mobile2LoginCallback implements TaskCallback {

    final LoginViewCallback viewCallback;
    final String phone;

    Mobile2LoginCallback(LoginViewCallback viewCallback, String phone) {
        this.viewCallback = viewCallback;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object param) {
        // The task's result is expected to be a LoginInfoResponse.
        onLoginInfo((LoginInfoResponse) param);
    }

    public void onLoginInfo(final LoginInfoResponse info) {
        // Nothing happens once the view is gone.
        if (viewCallback.presenter.loginView == null) {
            return;
        }

        // A registered number opens the login page at once when privacy is checked, or after the
        // user agrees.
        if (info.registered) {
            if (viewCallback.presenter.loginView.isPrivacyChecked()) {
                launchMobile2Login(info);
            } else {
                viewCallback.presenter.loginView.runAfterPrivacyAgreed(() -> launchMobile2Login(info));
            }
        } else {
            if (viewCallback.presenter.loginView.isPrivacyChecked()) {
                showServiceRuleDialog(info);
            } else {
                // With privacy unchecked, the first action opens the login page and the last opens
                // the response's registration agreement.
                viewCallback.presenter.loginView.checkPrivacyThen(() -> launchMobile2Login(info), false,
                        true, () -> showServiceRuleFor(info));
            }
        }
    }

    /**
     * Opens the registration agreement from the response rather than a fixed rule page.
     */
    final void showServiceRuleFor(final LoginInfoResponse info) {
        viewCallback.presenter.openWebLink(info.regAgreement);
        StatsTracker.getInstance().trackClick(viewCallback.presenter.activity, "service_rule");
    }

    /**
     * Agreeing in the dialog is handled by Mobile2ServiceRuleCallback with the same response.
     */
    private void showServiceRuleDialog(final LoginInfoResponse info) {
        new ServiceRuleDialog(viewCallback.presenter.activity, new Mobile2ServiceRuleCallback(this, info)).show();
    }

    /**
     * The phone and response go in the intent, with request code 6 as for the other login pages
     * opened from here.
     */
    final void launchMobile2Login(final LoginInfoResponse info) {
        ActivityLauncher.launch(viewCallback.presenter.activity,
                ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new MobileLoginIntent(((ActionIntent) viewCallback.presenter.intentData).withoutCallback(), phone, null,
                        LoginIntent.LoginFrom.LOGIN, info), null, 6);
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        viewCallback.presenter.toast(message);
    }
}
