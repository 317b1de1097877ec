/*
 * Runs a login that gets its authorization from another app. The first time the page gains focus,
 * it asks the subclass to send the request. It then registers a local broadcast receiver for the
 * subclass's result action and waits. A result broadcast is decoded by AuthResultBroadcaster and
 * passed to the subclass one second later, along with a callback that either finishes with a
 * LoginResult2 or opens a retry/return dialog. The state field moves from LOADING to APPLY_AUTH to
 * AUTH_DONE, so only one of the result broadcast and the focus timeout can finish the flow. The
 * failure paths shown here finish with a PlainAckIntent.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.LocaleSettings;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

public abstract class ApiAuthActivity<T extends AuthIntent> extends BaseLoginActivity2<T> {

    /**
     * Non-null only while the receiver is registered; unregisterAuthReceiver clears it, so calling
     * that method a second time does nothing.
     */
    private AuthReceiver receiver;
    private AuthState state;

    public ApiAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    // 发起第三方授权请求，成功后注册授权结果广播接收器
    private void startApiAuth() {
        // The start is recorded on every call, including each retry from the error dialog.
        StatsTracker.trackThirdApp(activity, getAuthTag());
        ClientLogTracker.traceLoginSpecTypeStart();
        // State becomes APPLY_AUTH only after the request is sent. On a failed send it stays
        // LOADING, but the activity is finished right away.
        if (isAuthRequestSent()) {
            Logger2.d("APIAuthLoginActivity : sendReq succeed");
            // The broadcaster gets the task id and intent data before the receiver is registered,
            // so it has them when a result arrives.
            AuthResultBroadcaster.setTaskId(activity);
            AuthResultBroadcaster.setIntentData(intentData);
            state = AuthState.APPLY_AUTH;
            receiver = new AuthReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        } else {
            Logger2.d("APIAuthLoginActivity : sendReq failed, and finish the activity");
            StatsTracker.trackThirdAppSimple(activity, getAuthTag(), "fail");
            // In this class the first argument is 1 on every failure path and 0 on the success
            // path.
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
        }
    }

    /**
     * Sends the request to the other app. Returning false makes startApiAuth record a failure and
     * finish at once.
     */
    public abstract boolean isAuthRequestSent();

    /**
     * The broadcast action the result receiver is filtered on.
     */
    public abstract String getAuthAction();

    /**
     * Called one second after a result arrives. The callback's onComplete finishes the login with
     * a LoginResult2, and its onError goes to onAuthError.
     */
    public abstract void handleAuthCode(String authCode, BaseLoginTask.LoginResultCallback callback);

    /**
     * The tag passed to every StatsTracker call in this class.
     */
    public abstract String getAuthTag();

    /**
     * Called from both the receiver and onDestroy. The null check keeps the second call from
     * unregistering twice or resetting the broadcaster again.
     */
    private void unregisterAuthReceiver() {
        if (receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        receiver = null;
        // Clears the task id and intent data that startApiAuth gave the broadcaster.
        AuthResultBroadcaster.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening stops once the page is destroyed. After this, only the focus timeout can end a
        // pending request.
        unregisterAuthReceiver();
    }

    private void onReceiveAuthCode(final String resp, final BaseLoginTask.LoginResultCallback callback) {
        Logger2.d("onReceiveAuthCode");
        // Waits 1000 ms, then applies the configured locale to the activity (if one is set) before
        // the subclass handles the code.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocaleSettings locale = ServerConfig.sConfig;
                if (locale != null) {
                    locale.applyLocale(activity);
                }
                handleAuthCode(resp, callback);
            }
        }, 1000);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T parseIntentData(Intent args) {
        // Always builds a plain AuthIntent, whatever T is. The cast to T is unchecked because of
        // type erasure.
        return (T) new AuthIntent(args);
    }

    protected void onAuthError(final String msg) {
        Logger2.d("APIAuthLoginActivity : onError - " + msg);
        // An empty or null message skips the dialog and finishes at once.
        if (TextUtils.isEmpty(msg)) {
            ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
            return;
        }

        // Shows the dialog after 500 ms, offering retry or return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Alerter2(activity).createDialog(
                        msg, activity.getString(R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying sends a new request and registers a new receiver,
                                // because the previous receiver was already removed when the
                                // result arrived.
                                startApiAuth();
                            }
                        }, activity.getString(R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
                            }
                        }, false);
            }
        }, 500);
    }

    @Override
    public boolean handleBackPressed() {
        // Records a failure before the base class handles the back press.
        StatsTracker.trackThirdAppSimple(activity, getAuthTag(), "fail");
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows a progress layout. The request is sent on the first focus gain, not here.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        state = AuthState.LOADING;
    }

    // 从第三方APP切回后，2秒内仍未收到授权结果则按失败返回
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // The first focus gain sends the request. Each later gain while waiting for the result
        // starts a timeout.
        if (hasFocus && AuthState.LOADING == state) {
            startApiAuth();
        } else if (hasFocus && AuthState.APPLY_AUTH == state) {
            // Example: the user comes back at t=0 and no broadcast arrives, so at t=2000 the flow
            // finishes as a failure. If the result came at t=500, state is AUTH_DONE and this
            // runnable does nothing. Several focus gains post several timers; only one that runs
            // while state is still APPLY_AUTH acts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AuthState.APPLY_AUTH == state) {
                        Logger2.d("onWindowFocusChanged : time out, return game fail callback");
                        StatsTracker.trackThirdAppSimple(activity, getAuthTag(), "fail");
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                        state = AuthState.AUTH_DONE;
                        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());
                    }
                }
            }, 2000);
        }
    }

    /**
     * LOADING until the request is sent, APPLY_AUTH while waiting for the result, AUTH_DONE once a
     * result or the timeout has been handled.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private class AuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.d("AuthReceiver : onReceive");
            // Checking and setting state together means only the first result is processed. Any
            // later broadcast, or one that arrives after the timeout has set AUTH_DONE, is
            // ignored.
            synchronized (ApiAuthActivity.this) {
                if (AuthState.AUTH_DONE == state) {
                    Logger2.d("AuthReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.d("AuthReceiver : onReceive process, set auth done");
                state = AuthState.AUTH_DONE;
            }
            // Unregistering here stops further broadcasts and resets the broadcaster before the
            // code is handled.
            unregisterAuthReceiver();
            try {
                // getResult throws AuthException when the broadcast carries an error instead of a
                // code; that goes to the catch below.
                onReceiveAuthCode(AuthResultBroadcaster.getResult(intent), new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp resp) {
                        Logger2.d("APIAuthLoginActivity : login success");
                        ((AuthIntent) intentData).finishAuth(activity, new LoginResult2(resp));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String message) {
                        onAuthError(message);
                    }
                });
                // Success is recorded as soon as the code is obtained, before the delayed login
                // finishes.
                StatsTracker.trackThirdAppSimple(activity, getAuthTag(), "success");
                ClientLogTracker.traceLoginSpecTypeDone(0, 0);
            } catch (AuthResultBroadcaster.AuthException e) {
                StatsTracker.trackThirdAppSimple(activity, getAuthTag(), "fail");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                onAuthError(e.getErrorMessage());
            }
        }
    }
}
