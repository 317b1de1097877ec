/*
 * Handles the QueryAccountTask result for a submitted mobile number. A registered number goes
 * straight to startMobileLogin. Otherwise a ServiceRuleDialog is shown, and its
 * MobileServiceRuleListener calls startMobileLogin only on agree. Errors only toast the reason.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class PhoneCheckCallback implements TaskCallback {
    final PhoneLoginListener listener;
    final String mobile;

    PhoneCheckCallback(PhoneLoginListener listener, String mobile) {
        this.listener = listener;
        this.mobile = mobile;
    }

    public void handleCheckResult(MobileCheckResult result) {
        // A new number (not registered) waits for the dialog's agree button.
        if (result.registered) {
            startMobileLogin(result);
        } else {
            ServiceRuleDialog ruleDialog = new ServiceRuleDialog(listener.loginActivity.activity, new MobileServiceRuleListener(this, result));
            ruleDialog.show();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The cast assumes the task delivers a MobileCheckResult; any other type throws
        // ClassCastException.
        handleCheckResult((MobileCheckResult) result);
    }

    @Override
    public void onError(TaskError error, String reason) {
        listener.loginActivity.toast(reason);
    }

    final void startMobileLogin(MobileCheckResult result) {
        // The launched MobileLoginActivity gets the intent data without its callback, plus the
        // stored mobile number and the check result.
        ActivityLauncher.launch(listener.loginActivity.activity, ActivityLauncher.ActivityType.MobileLoginActivity, new LoginIntent(listener.loginActivity.intentData.withoutCallback(), mobile, null, LoginIntent.LoginFrom.LOGIN, result), null, 9);
    }
}
