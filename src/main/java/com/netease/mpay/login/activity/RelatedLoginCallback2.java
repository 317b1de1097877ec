/*
 * Handles the three outcomes of OnePassLoginTask. Verification data opens the related-mobile login
 * page with the one-pass number. An error shows a toast and switches the view to ordinary mobile
 * login. A finished login goes to the presenter's handleServerResponse.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.OneClickVerifyResponse;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.core.TaskCallback.TaskError;

class RelatedLoginCallback2 implements OnePassLoginTask.OnePassCallback {
    final LoginViewListener listener;

    RelatedLoginCallback2(LoginViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOnePassLoginData(OneClickVerifyResponse response) {
        // The check result is built from the response's check data so the page can take the same
        // kind of LoginIntent as the mobile-check path.
        MobileCheckResult result = new MobileCheckResult(response.checkData, true, true);
        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                new MobileVerifyIntent(new LoginIntent(listener.presenter.intentData.withoutCallback(), response.mobile,
                        null, LoginIntent.LoginFrom.LOGIN, result), response),
                null, 1);
    }

    @Override
    public void onOnePassError(TaskError error, String message) {
        listener.presenter.toast(message);
        listener.presenter.loginView.switchMobileLogin();
    }

    @Override
    public void onOnePassResult(LoginResp loginResult) {
        listener.presenter.handleServerResponse(loginResult);
    }
}
