package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The end of a login with the A50 (cloud game host) ticket: a login goes on as any other login
 * answer; a failure falls back to the retry it was given.
 */
public class A50LoginCallback implements BaseLoginTask.LoginResultCallback {
    private final Activity activity;
    private final AuthIntent authIntent;
    private final ServiceLocator.ActivityResultCallback resultCallback;
    private final Integer requestCode;
    private final Runnable retry;

    public A50LoginCallback(Activity activity, String gameId, String userType, MpayConfig config,
                            AuthenticationCallback authenticationCallback, ServiceLocator.ActivityResultCallback resultCallback,
                            Integer requestCode, Runnable retry) {
        this.activity = activity;
        this.authIntent = new AuthIntent(new IntentData.CommonData(gameId, userType, config), authenticationCallback, null, false);
        this.resultCallback = resultCallback;
        this.requestCode = requestCode;
        this.retry = retry;
    }

    @Override
    public void onComplete(LoginResp response) {
        ServiceLocator.getInstance().handleLoginResponse(activity, authIntent, response, new ActivityLauncher.LaunchOptions(true), requestCode, resultCallback);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        retry.run();
    }
}
