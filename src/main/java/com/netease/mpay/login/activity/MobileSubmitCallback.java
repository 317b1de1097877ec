/*
 * Receives the QueryAccountTask result for a number typed on the type-7 screen and either launches
 * the mobile login activity or shows the terms dialog first. The phone is stored so the launch,
 * immediate or after agreement, carries the number as typed.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class MobileSubmitCallback implements TaskCallback {
    final MobileLoginViewListener viewListener;
    final String phone;

    MobileSubmitCallback(MobileLoginViewListener viewListener, String phone) {
        this.viewListener = viewListener;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object o) {
        // The task must deliver a MobileCheckResult; any other type fails at this cast.
        handleResponse((MobileCheckResult) o);
    }


    public void handleResponse(MobileCheckResult result) {
        // A new number (not registered) waits for the dialog's onAgree, which calls
        // openMobileLogin with the same result.
        if (result.registered) {
            openMobileLogin(result);
        } else {
            ServiceRuleDialog dialog = new ServiceRuleDialog(viewListener.controller.activity,
                    new MobileSubmitRuleListener(this, result));
            dialog.show();
        }
    }

    final void openMobileLogin(MobileCheckResult result) {
        DebugLog mobileLoginActivity = viewListener.controller;
        // Launches with a plain LoginIntent built from the controller's PreferAccountIntent, the
        // phone and the check result, using request code 6.
        ActivityLauncher.launch(mobileLoginActivity.activity,
                ActivityLauncher.ActivityType.MobileLoginActivity,
                new LoginIntent(((PreferAccountIntent) mobileLoginActivity.intentData), phone, null, LoginIntent.LoginFrom.LOGIN, result),
                null,
                Integer.valueOf(6));
    }

    @Override
    public void onError(TaskError error, String errDesc) {
        // Errors use the controller's shared task-error handling.
        viewListener.controller.handleTaskError(error, errDesc, null);
    }
}
