/*
 * Runs the KK channel login inside a web-view handler. onCreate locks the screen to portrait, sets
 * the channel title, starts a login task and records start events under CODE_29. The _handled and
 * _succeeded flags are cleared at each start. closeWindow reads them to decide whether to report
 * success, cancel or nothing once the window is finished.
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

public class KkLoginActivity extends WebViewHandler {

    private Resources _res;

    /**
     * Set by onLoginSuccess. closeWindow then skips the cancel report, because success was already
     * tracked there.
     */
    private boolean _handled;
    private boolean _succeeded;

    public KkLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void showKkChannelTitle(){
        super.setTitle(PluginFacade.getText(this.activity, R.string.netease_mpay__login_channel_kk));
    }

    /**
     * Both flags are cleared before each task so the outcome of an earlier attempt cannot affect
     * closeWindow.
     */
    private void startKkLogin() {
        this._handled = false;
        this._succeeded = false;
        // guestBind picks the kind: true gives GUEST_BIND_KK, false gives KK_LOGIN. The same flag
        // and the designated uid go to setLoginParams, with null as the first argument.
        ActionType2 actionType2 = new ActionType2(this.activity, ((AuthIntent) this.intentData).getGameId(), ((AuthIntent) this.intentData).getUserType(),
                ((AuthIntent) this.intentData).guestBind ? ActionType2.ActionKind.GUEST_BIND_KK : ActionType2.ActionKind.KK_LOGIN);
        AuthIntent authIntent = (AuthIntent) this.intentData;
        runTask(actionType2.setLoginParams(null, authIntent.designatedUid, authIntent.guestBind));
    }

    @Override
    protected void onLoginSuccess() {
        // The parent's success handling runs before the flag is set and the stats are sent.
        super.onLoginSuccess();
        this._handled = true;
        StatsTracker.trackThirdAppSimple(this.activity, StatsTracker.EventCodes.CODE_29, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void closeWindow() {
        // The activity is finished with a plain ack before any stats are reported.
        new PlainAckIntent().finishActivity(this.activity);
        if (this._succeeded) {
            StatsTracker.trackThirdAppSimple(this.activity, StatsTracker.EventCodes.CODE_29, "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        } else if (!this._handled) {
            StatsTracker.trackThirdAppSimple(this.activity, StatsTracker.EventCodes.CODE_29, "cancel");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected LoadState createLoadState() {
        return new LoadState(((AuthIntent) this.intentData).getCommonData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelSupport.setOrientationSafely(this.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this._res = activity.getResources();
        showKkChannelTitle();
        startKkLogin();
        // Start event for CODE_29. It pairs with the "success" and "cancel" events sent under the
        // same code.
        StatsTracker.trackThirdApp(this.activity, StatsTracker.EventCodes.CODE_29);
        ClientLogTracker.traceLoginSpecTypeStart();
    }
}
