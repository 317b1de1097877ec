/*
 * Logs in through the third-party MAuthApi. onCreate shows a progress layout and sends an auth
 * request. The response code is tracked under CODE_23, and a success code is exchanged for a login
 * through TokenLoginTask2. onPause, onFocusChanged and a delayed check together detect a user who
 * comes back from the third-party screen without a result, and finish in that case. A failed
 * exchange shows a dialog to retry with the same code or to return.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.TokenLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

/**
 * State flow: PREPARE on create, OPENING when onPause runs in PREPARE, WAIT_RESULT on the next
 * focus gain, and DONE once a third-party result arrives.
 */
public class MAuthActivity extends BaseLoginActivity2 {
    private enum AuthState{
        PREPARE,
        OPENING,
        WAIT_RESULT,
        DONE,
    }

    /**
     * Mirrors the most recent focus change. The delayed check quits only while this is true.
     */
    private boolean visible;
    private AuthState taskState;
    
    /**
     * Keeps the activity and the auth code so that a retry can repeat the same exchange.
     */
    private class AuthTaskCallback implements BaseLoginTask.LoginResultCallback{
        final MAuthActivity authActivity;
        final String authCode;

        private class RetryClickListener implements DialogInterface.OnClickListener {
            final AuthTaskCallback taskCallback;

            RetryClickListener(AuthTaskCallback task){
                taskCallback = task;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reuses the stored code; no new third-party request is sent.
                taskCallback.authActivity.requestLogin(taskCallback.authCode);
            }
        }

        private class ReturnClickListener implements DialogInterface.OnClickListener {
            final AuthTaskCallback taskCallback;

            ReturnClickListener(AuthTaskCallback task){
                taskCallback = task;
            }

            /**
             * Returning ends the auth with a plain ack and no login result.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AuthIntent) taskCallback.authActivity.intentData).finishAuth(taskCallback.authActivity.activity, new PlainAckIntent());
            }
        }

        AuthTaskCallback(MAuthActivity outer, String code) {
            authActivity = outer;
            authCode = code;
        }

        /**
         * A successful exchange ends the auth with a LoginResult2 built from the response.
         */
        @Override
        public void onComplete(LoginResp resp) {
            ((AuthIntent) authActivity.intentData).finishAuth(authActivity.activity, new LoginResult2(resp));
        }

        @Override
        public void onError(TaskCallback.TaskError error, String errMessage) {
            // Each failed exchange shows a new dialog with retry and return choices, using the
            // server's message as its text.
            new Alerter2(authActivity.activity)
                    .createDialog(errMessage, authActivity.activity.getString(R.string.netease_mpay__retry), new RetryClickListener(this),
                            authActivity.activity.getString(R.string.netease_mpay__return), new ReturnClickListener(this), false);
        }

    }
    
    // While waiting for the third-party result, quit once the screen is visible again without a result.
    private void scheduleQuitCheck() {
        if(AuthState.WAIT_RESULT == taskState){
            taskState = AuthState.WAIT_RESULT;

            // The check runs 1500 ms later on the looper of the thread that scheduled it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any state change, such as onResult setting DONE, or a destroyed activity
                    // ends the chain of checks.
                    if ((AuthState.WAIT_RESULT != taskState) || ViewUtils.isActivityDestroyed(activity)) {
                        return;
                    }
                    // Example: focus returns at 0 ms, and the check at 1500 ms finds it visible
                    // and quits. If focus was lost again, the check reschedules for 3000 ms, and
                    // so on.
                    if(visible){
                        Logger2.d("quit");
                        ((AuthIntent) intentData).finishAuth(MAuthActivity.this.activity, new PlainAckIntent());
                        StatsTracker.trackThirdAppSimple(MAuthActivity.this.activity, StatsTracker.EventCodes.CODE_23, "fail");
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                    }else{
                        scheduleQuitCheck();
                    }
                }
            }, 1500L);
        }
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        visible = focused;
        // Only OPENING starts the checks, that is, focus returning after a pause that happened in
        // PREPARE. The first focus gain in PREPARE does nothing.
        if(focused && (AuthState.OPENING == taskState)){
            taskState = AuthState.WAIT_RESULT;
            scheduleQuitCheck();
        }
    }

    public MAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first pause while in PREPARE moves the state on; later pauses leave it
        // unchanged.
        if(AuthState.PREPARE == taskState){
            taskState = AuthState.OPENING;
        }
    }

    private void requestLogin(String code){
        // A fresh request is built from the intent on each call, so retries do not share request
        // state.
        TokenLoginTask2 task = new TokenLoginTask2(this.activity, ((AuthIntent) this.intentData).getGameId(),
                ((AuthIntent) this.intentData).getUserType(), ((AuthIntent) this.intentData).createRequest(), code,
                new AuthTaskCallback(this, code));
        task.execute();
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public boolean handleBackPressed() {
        // Backing out is reported as a failure before the parent handles the key.
        StatsTracker.trackThirdAppSimple(this.activity, StatsTracker.EventCodes.CODE_23, "fail");
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Set before sendAuth, so a pause caused by opening the third-party screen finds PREPARE
        // and moves to OPENING.
        taskState = AuthState.PREPARE;

        BeanMAuth.Req req = new BeanMAuth.Req();
        MAuthApi.get(activity).sendAuth(req, new MAuthListener() {
            @Override
            public void onResult(BeanMAuth.Resp resp) {
                Logger2.trace("onResult", resp);
                // Null responses and any response after DONE are ignored, so a result is handled
                // at most once. Setting DONE also stops the delayed quit checks.
                if(resp == null || AuthState.DONE == taskState){
                    return;
                }
                taskState = AuthState.DONE;
                // Example: 0 is tracked as "success", -2 as "cancel", and any other code, such as
                // -1, as "fail".
                switch (resp.resCode) {
                    case 0:
                        StatsTracker.trackThirdAppSimple(MAuthActivity.this.activity, StatsTracker.EventCodes.CODE_23, "success");
                        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                        break;
                    case -2:
                        StatsTracker.trackThirdAppSimple(MAuthActivity.this.activity, StatsTracker.EventCodes.CODE_23, "cancel");
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                        break;
                    default:
                        StatsTracker.trackThirdAppSimple(MAuthActivity.this.activity, StatsTracker.EventCodes.CODE_23, "fail");
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                        break;
                }
                // Only code 0 goes on to the token exchange; every other code ends with a plain
                // ack.
                if (resp.resCode != 0) {
                    ((AuthIntent) intentData).finishAuth(MAuthActivity.this.activity, new PlainAckIntent());
                } else {
                    requestLogin(resp.authCode);
                }
            }
        });
        // The start event is sent after the request is handed to the API.
        StatsTracker.trackThirdApp(this.activity, StatsTracker.EventCodes.CODE_23);
        ClientLogTracker.traceLoginSpecTypeStart();
    }
}
