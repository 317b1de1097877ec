/*
 * Runs the Apple login inside a web view handler. onCreate forces portrait, sets the channel
 * title, starts a login or guest-bind task, and records the start. Two flags decide what
 * closeWindow records: success when isLoginDone is set, cancel when neither flag is set, and
 * nothing once onLoginSuccess has already recorded success.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.webview.WebViewHandler;

public class AppleLoginActivity extends WebViewHandler {

    private boolean isLoginDone;
    private boolean isCancelled;

    private Resources resources;

    public AppleLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startAppleLogin() {
        // Resetting both flags makes a fresh run count as neither done nor cancelled.
        isCancelled = false;
        isLoginDone = false;
        // A guest-bind request uses GUEST_BIND_APPLE; any other request uses APPLE_LOGIN. The
        // intent's game id and user type are passed along in both cases.
        ActionType2 action = new ActionType2(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(),
                ((AuthIntent) intentData).guestBind ? ActionType2.ActionKind.GUEST_BIND_APPLE : ActionType2.ActionKind.APPLE_LOGIN);
        runTask(action.setLoginParams(null, ((AuthIntent) intentData).designatedUid, ((AuthIntent) intentData).guestBind));
    }

    private void setChannelTitle() {
        super.setTitle(PluginFacade.getText(activity, R.string.netease_mpay__login_channel_apple));
    }

    @Override
    protected void onLoginSuccess() {
        // The success is recorded here, so a later closeWindow records nothing more.
        isCancelled = true;
        super.onLoginSuccess();
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_22, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    protected AuthIntent parseIntentData(Intent args) {
        return new AuthIntent(args);
    }

    @Override
    public void closeWindow() {
        (new PlainAckIntent()).finishActivity(activity);

        if (isLoginDone) {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_22, "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        } else if (!isCancelled) {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_22, "cancel");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected LoadState createLoadState() {
        // The web view's load state is built from the intent's common data.
        return new LoadState(((AuthIntent) intentData).getCommonData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelSupport.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resources = activity.getResources();
        setChannelTitle();
        startAppleLogin();
        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_22);
        ClientLogTracker.traceLoginSpecTypeStart();
    }
}
