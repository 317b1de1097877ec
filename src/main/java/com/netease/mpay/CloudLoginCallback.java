/*
 * Receives the result of the cloud-game URS cookie login that CloudLoginResultCallback starts. On
 * failure it logs, tracks the failure and falls back to the flow's normal login with the saved
 * request code. On success it tracks it and hands the user to the API's authentication callback.
 */
package com.netease.mpay;

import com.netease.mpay.widget.StatsTracker;

class CloudLoginCallback implements BackgroundAuthenticationCallback {
    final CloudLoginResultCallback resultCallback;

    CloudLoginCallback(CloudLoginResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onLoginFail(String message) {
        Logger2.log("mpay-cloud,loginUserWithExecutor," + "登录失败，走原有登录流程，错误信息：" + message);
        StatsTracker.trackCloudgameLoginFinish(resultCallback.loginFlow.api.activity, "fail", "by_urs_cookie failed");
        resultCallback.loginFlow.proceedNormalLogin(resultCallback.requestCode);
    }

    @Override
    public void onLoginSuccess(User user) {
        Logger2.log("mpay-cloud,loginUserWithExecutor,登录成功，走mAuthenticationCallback");
        StatsTracker.trackCloudgameLoginFinish(resultCallback.loginFlow.api.activity, "success", "");

        AuthenticationCallback callback = resultCallback.loginFlow.api.authenticationCallback;
        // With no authentication callback set, a success is only logged and tracked, and nothing
        // reports it.
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }
}
