/*
 * Receives the CheckAccountTask result for a submitted number and either launches the type-14
 * login activity or first asks for consent to the terms. The submitted phone and the view
 * listener, with its controller, are kept so the launch can be built later from the dialog.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class Mobile2SubmitCallback implements TaskCallback {
    final Mobile2ViewListener viewListener;
    final String phone;

    Mobile2SubmitCallback(Mobile2ViewListener viewListener, String phone) {
        this.viewListener = viewListener;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Object o) {
        // The task is expected to deliver a LoginInfoResponse; any other type fails at this cast.
        handleResponse((LoginInfoResponse) o);
    }

    public void handleResponse(LoginInfoResponse response) {
        // Only a registered number launches at once. Otherwise (a new one) the dialog's
        // onAgree must call openMobile2Login with the same response.
        if (response.registered) {
            openMobile2Login(response);
        } else {
            ServiceRuleDialog dialog = new ServiceRuleDialog(viewListener.controller.activity,
                    new Mobile2ServiceRuleListener(this, response));
            dialog.show();
        }
    }

    final void openMobile2Login(LoginInfoResponse response) {
        Mobile2LoginController mobileLoginActivity = viewListener.controller;
        // Builds a MobileLoginIntent from the controller's PreferAccountIntent, the typed phone
        // and the server response, and launches it with request code 6.
        ActivityLauncher.launch(mobileLoginActivity.activity,
                ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new MobileLoginIntent(((PreferAccountIntent) mobileLoginActivity.intentData), phone, null, LoginIntent.LoginFrom.LOGIN, response),
                null,
                Integer.valueOf(6));
    }

    @Override
    public void onError(TaskError error, String errDesc) {
        // Task failures go to the controller's shared error handling with no extra callback.
        viewListener.controller.handleTaskError(error, errDesc, null);
    }
}
