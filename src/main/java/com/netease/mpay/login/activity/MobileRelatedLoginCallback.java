/*
 * Sends the three outcomes of a one-pass login to the controller behind MobileLoginViewListener.
 * Account data opens the related-login screen, an error shows a toast and resets the one-pass
 * control, and a finished login goes to the controller's response handling.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.OneClickVerifyResponse;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Receives the outcome of a one-pass login request made from MobileLoginViewListener.
 */
class MobileRelatedLoginCallback implements OnePassLoginTask.OnePassCallback {
    final MobileLoginViewListener viewListener;

    MobileRelatedLoginCallback(MobileLoginViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onOnePassLoginData(OneClickVerifyResponse verifyResponse) {
        // Wraps the verify response's check data as a MobileCheckResult with both flags true. The
        // related-login screen then gets the verified phone, with request code 1.
        MobileCheckResult checkResult = new MobileCheckResult(verifyResponse.checkData, true, true);
        DebugLog controller = viewListener.controller;
        ActivityLauncher.launch(controller.activity,
                ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                new MobileVerifyIntent(new LoginIntent(((PreferAccountIntent) controller.intentData),
                        verifyResponse.mobile, null, LoginIntent.LoginFrom.LOGIN,
                        checkResult), verifyResponse), null, 1);
    }

    @Override
    public void onOnePassError(TaskCallback.TaskError error, String errDesc) {
        viewListener.controller.toast(errDesc);
        // The content view's one-pass control is reset after every error, after the toast.
        viewListener.controller.contentView.resetOnePass();
    }

    @Override
    public void onOnePassResult(LoginResp w) {
        // A finished login skips the related-login screen and goes straight to the controller's
        // handleServerResponse.
        viewListener.controller.handleServerResponse(w);
    }

}
