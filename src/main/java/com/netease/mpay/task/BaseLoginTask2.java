/*
 * Adapts login task results into the host's login-response handling. A successful LoginResp
 * becomes an AuthIntent, is passed to ServiceLocator.handleLoginResponse, and is framed by two
 * optional hooks. Errors go to the abstract onLoginError with a message that is never null.
 * Subclasses supply buildIntent and can pass a result listener that turns activity results into
 * onResult or onCancelled calls.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.core.TaskCallback;

public abstract class BaseLoginTask2 implements BaseLoginTask.LoginResultCallback {

    protected final Activity activity;
    protected AuthIntent intentHandler;
    /**
     * A null request code from the constructor is stored as 0.
     */
    protected final Integer requestCode;
    /**
     * May be null. runCompletion runs it only when it is set.
     */
    protected final Runnable onDone;

    public BaseLoginTask2(Activity activity, Integer requestCode, Runnable onDone) {
        this.activity = activity;
        this.requestCode = requestCode != null ? requestCode : 0;
        this.onDone = onDone;
    }

    @Override
    public final void onComplete(LoginResp resp) {
        // intentHandler is set before the hooks and the handler call, so getResultIntent and
        // forwardResult see this response's intent.
        intentHandler = buildIntent(resp.uid, resp);
        onPreResponse(resp);
        // Launch options are created with true. The listener comes from getResultListener, which
        // is null unless a subclass overrides it.
        ServiceLocator.getInstance().handleLoginResponse(activity, getResultIntent(), resp, new ActivityLauncher.LaunchOptions(true), requestCode, getResultListener());
        onResponseHandled(resp);
    }

    protected AuthIntent getResultIntent() {
        return intentHandler;
    }

    protected void runCompletion() {
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    public final void onError(TaskCallback.TaskError error, String message) {
        // A null message becomes "", so onLoginError implementations can use the message without
        // null checks.
        onLoginError(error, message != null ? message : "");
    }

    protected abstract void onLoginError(TaskCallback.TaskError error, String message);

    protected void forwardResult(LoginResult2 result) {
        // Before any successful onComplete, intentHandler is null and this does nothing.
        if (intentHandler != null) {
            intentHandler.showLoginSuccess(activity, result);
        }
    }

    protected abstract AuthIntent buildIntent(String uid, LoginResp response);

    protected void onPreResponse(LoginResp resp) {

    }

    protected void onResponseHandled(LoginResp resp) {

    }

    protected ServiceLocator.ActivityResultCallback getResultListener() {
        return null;
    }

    protected ServiceLocator.ActivityResultCallback createResultListener(ResultCallback2 resultCallback) {
        return new ServiceLocator.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
                // Any result that is not a LoginResult2, including null, is reported as a
                // cancellation.
                if (activityResult instanceof LoginResult2) {
                    resultCallback.onResult((LoginResult2) activityResult);
                    return;
                }
                resultCallback.onCancelled();
            }
        };
    }

    public interface ResultCallback2 {
        void onResult(LoginResult2 result);

        void onCancelled();
    }
}
