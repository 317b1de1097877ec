/*
 * Handles the one-pass login started by LoginViewCallback.openUrl. Data needing a further step
 * opens MobileRelatedLoginActivity, an error shows a toast and switches the view to mobile login,
 * and a finished login goes to the server response handling.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.OneClickVerifyResponse;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;

class RealNameCallback implements OnePassLoginTask.OnePassCallback {

    final LoginViewCallback viewCallback;

    RealNameCallback(LoginViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void onOnePassLoginData(OneClickVerifyResponse options) {
        // The check result is built from the response's check data with both flags true.
        final MobileCheckResult result = new MobileCheckResult(options.checkData, true, true);
        // The mobile number from the response goes into the login intent, and the page opens with
        // request code 1.
        ActivityLauncher.launch(viewCallback.presenter.activity, ActivityLauncher.ActivityType.MobileRelatedLoginActivity, new MobileVerifyIntent(new LoginIntent(((ActionIntent) viewCallback.presenter.intentData).withoutCallback(), options.mobile, null,
                LoginIntent.LoginFrom.LOGIN, result), options), null, 1);
    }

    @Override
    public void onOnePassError(TaskCallback.TaskError errCode, String message) {
        // Traced as failure with code 1 before the toast.
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        viewCallback.presenter.toast(message);
        // The one-pass page gives way to the plain mobile page.
        viewCallback.presenter.loginView.switchMobileLogin();
    }

    /**
     * Success goes to the server response handling rather than dispatchIntent.
     */
    @Override
    public void onOnePassResult(LoginResp rawData) {
        // Traced as success before the response is handled.
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        viewCallback.presenter.handleServerResponse(rawData);
    }
}
