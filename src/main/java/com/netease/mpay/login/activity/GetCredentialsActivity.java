/*
 * Gets credentials from another app. The first time the page gains focus, it asks the subclass to
 * send the request, then listens for the result on a local broadcast receiver. A result is decoded
 * by AuthResultBroadcaster and, one second later, finished back to the caller as a
 * CredentialsActivityResult. A send failure, a decode error or a timeout after returning instead
 * finishes with a CancelIntent and logs an error. The state field, moving from LOADING to
 * APPLY_AUTH to AUTH_DONE, keeps the result and the timeout from both finishing.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.LocaleSettings;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.auth.AuthResultBroadcaster;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.CredentialsActivityResult;
import com.netease.mpay.intent.GetCredentialsIntent;
import com.netease.mpay.widget.StatsTracker;

/**
 * The base class is used as a raw type, so intentData is cast to GetCredentialsIntent wherever it
 * is finished.
 */
public abstract class GetCredentialsActivity extends BaseLoginActivity2 {

    /**
     * Set only while registered; unregisterCredentialsReceiver sets it back to null.
     */
    private GetCredentialsReceiver receiver;
    private CredentialsState state;

    public GetCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    // 发起获取凭证请求，成功后注册结果广播接收器
    private void startGetCredentials() {
        // State becomes APPLY_AUTH only after a successful send. A failed send finishes straight
        // away with a CancelIntent.
        if (isCredentialsRequestSent()) {
            Logger2.d("APIGetCredentialsActivity : sendReq succeed");
            // The broadcaster gets the task id and intent data before the receiver is registered,
            // so a result can be matched to this request.
            AuthResultBroadcaster.setTaskId(activity);
            AuthResultBroadcaster.setIntentData(intentData);
            state = CredentialsState.APPLY_AUTH;
            receiver = new GetCredentialsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getCredentialsAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        } else {
            Logger2.d("APIGetCredentialsActivity : sendReq failed, and finish the activity");
            StatsTracker.logError(activity, "APIGetCredentialsActivity : sendReq failed, and finish the activity");
            ((GetCredentialsIntent) intentData).finishAuth(activity, new CancelIntent());
        }
    }

    /**
     * Sends the request to the other app. Returning false ends the flow as a cancel.
     */
    public abstract boolean isCredentialsRequestSent();

    /**
     * The broadcast action the receiver listens for.
     */
    public abstract String getCredentialsAction();

    /**
     * Called by both the receiver and onDestroy. The null check means the second call neither
     * unregisters nor resets again.
     */
    private void unregisterCredentialsReceiver() {
        if (receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        receiver = null;
        // Clears the task id and intent data set in startGetCredentials.
        AuthResultBroadcaster.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once destroyed, results are no longer received. The focus timeout then decides a pending
        // request.
        unregisterCredentialsReceiver();
    }

    @Override
    protected GetCredentialsIntent parseIntentData(Intent args) {
        // Reads the request from the launching intent.
        return new GetCredentialsIntent(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is sent here. The first focus gain starts it.
        state = CredentialsState.LOADING;
    }

    // 从第三方APP切回后，2秒内仍未收到结果则按失败返回
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // The first focus gain sends the request. Each later gain while still in APPLY_AUTH starts
        // a timer.
        if (hasFocus && CredentialsState.LOADING == state) {
            startGetCredentials();
        } else if (hasFocus && CredentialsState.APPLY_AUTH == state) {
            // Example: the user returns at t=0 with no broadcast, so at t=2000 the flow finishes
            // with a CancelIntent. If the result arrived earlier, state is AUTH_DONE and the timer
            // does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CredentialsState.APPLY_AUTH == state) {
                        Logger2.d("onWindowFocusChanged : time out, return game fail callback");
                        StatsTracker.logError(activity, "APIGetCredentialsActivity : onWindowFocusChanged : time out, return game fail callback");
                        state = CredentialsState.AUTH_DONE;
                        ((GetCredentialsIntent) intentData).finishAuth(activity, new CancelIntent());
                    }
                }
            }, 2000);
        }
    }

    /**
     * LOADING before the send, APPLY_AUTH while waiting, AUTH_DONE after a result or the timeout.
     */
    private enum CredentialsState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private class GetCredentialsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.d("GetCredentialsReceiver : onReceive");
            // The check and the set happen together, so only the first broadcast is handled. Later
            // ones, or one that arrives after the timeout, are logged and dropped.
            synchronized (GetCredentialsActivity.this) {
                if (CredentialsState.AUTH_DONE == state) {
                    Logger2.d("GetCredentialsReceiver : onReceive done, ignore this callback");
                    StatsTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.d("GetCredentialsReceiver : onReceive process, set auth done");
                state = CredentialsState.AUTH_DONE;
            }
            // Unregistering before decoding stops further deliveries and resets the broadcaster.
            unregisterCredentialsReceiver();
            try {
                // getResult throws AuthException for an error result, which ends in a cancel
                // below.
                final String credentials = AuthResultBroadcaster.getResult(intent);
                // Waits 1000 ms and applies the configured locale to the activity, if one is set,
                // before returning the credentials.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocaleSettings locale = ServerConfig.sConfig;
                        if (locale != null) {
                            locale.applyLocale(activity);
                        }
                        Logger2.d("APIGetCredentialsActivity : get credentials success");
                        ((GetCredentialsIntent) intentData).finishAuth(activity, new CredentialsActivityResult(credentials));
                    }
                }, 1000);
            } catch (AuthResultBroadcaster.AuthException e) {
                Logger2.d("APIGetCredentialsActivity : onError - " + e.getErrorMessage());
                StatsTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive onError - " + e.getErrorMessage());
                ((GetCredentialsIntent) intentData).finishAuth(activity, new CancelIntent());
            }
        }
    }
}
