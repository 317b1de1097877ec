/*
 * Runs the OAuth login channel inside a web view. On creation it sets the channel title, builds an
 * OAuth URL from the AuthIntent and loads it, and records the start of the login in both stats
 * trackers. The isHandled flag links the two ways a login can end: onLoginSuccess sets it and
 * records success, and closeWindow records a cancel only while it is still false. This keeps a
 * finished login from also being counted as cancelled.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.task.OauthUrlTask;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.webview.WebViewHandler;

public class NeteaseOauthLoginActivity extends WebViewHandler {

    private boolean isSucceeded;
    private boolean isHandled;
    private LoginOptions config;
    private Resources resources;

    public NeteaseOauthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Both flags are cleared before each load, so a new attempt starts with no recorded outcome.
     * OauthUrlTask is used here only to build the URL. It picks the guest-bind type when guestBind
     * is set and the plain login type otherwise.
     */
    private void startOauthLogin() {
        isHandled = false;
        isSucceeded = false;

        OauthUrlTask urlTask = new OauthUrlTask(activity,
                ((AuthIntent) intentData).getGameId(),
                ((AuthIntent) intentData).getUserType(),
                ((AuthIntent) intentData).guestBind ? OauthUrlTask.OauthType.GUEST_BIND_URS_OAUTH : OauthUrlTask.OauthType.URS_OAUTH_LOGIN);

        AuthIntent authIntent = (AuthIntent) intentData;
        webView.loadUrl(urlTask.buildUrl(null, authIntent.designatedUid, authIntent.guestBind));
    }

    private void setChannelTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_channel_neteaseoauth));
    }

    @Override
    protected void onLoginSuccess() {
        isHandled = true;
        super.onLoginSuccess();
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_25, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    /**
     * The window is finished first, and stats are recorded afterwards. Cancel stats need isHandled
     * to be false, which holds until onLoginSuccess runs.
     */
    @Override
    public void closeWindow() {
        new PlainAckIntent().finishActivity(activity);
        if (isSucceeded) {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_25, "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        } else {
            if (!isHandled) {
                StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_25, "cancel");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            }
        }
    }

    @Override
    protected LoadState createLoadState() {
        return new LoadState(((AuthIntent) intentData).getCommonData());
    }

    /**
     * resources must be assigned before setChannelTitle, which reads it. The URL is loaded only
     * after the title is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = LoginConfigResponse.load(activity, ((AuthIntent) intentData).getGameId())
                .getOptions(25);
        resources = activity.getResources();
        setChannelTitle();
        startOauthLogin();
        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_25);
        ClientLogTracker.traceLoginSpecTypeStart();
    }
}
