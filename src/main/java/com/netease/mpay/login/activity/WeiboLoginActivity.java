/*
 * Runs Weibo login in a web view handler for the activity. onCreate reads resources, sets the
 * title and starts an auth task built from the AuthIntent, then records start stats. The task kind
 * is guest binding or plain Weibo login, depending on the intent. The two flags authStarted and
 * succeeded decide what closing the window does. After auth has started and has not succeeded,
 * closing asks for confirmation. Otherwise closing finishes at once with a plain ack.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.webview.WebViewHandler;

public class WeiboLoginActivity extends WebViewHandler
{
    public WeiboLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Set to true in startWeiboAuth just before the task runs. From then on, closeWindow asks
     * before quitting.
     */
    private boolean authStarted;
    private boolean succeeded;
    /**
     * Filled in onCreate before the title is set and before any quit dialog can be built.
     */
    private Resources resources;
    private Alerter2 dialog;

    private void startWeiboAuth() {
        dialog = new Alerter2(activity);

        // Both flags are reset, so restarting auth always begins from the not-started state.
        authStarted = false;
        succeeded = false;

        // The guestBind flag from the intent picks GUEST_BIND_WEIBO over WEIBO_LOGIN. The same
        // flag and the designated uid are then passed to setLoginParams.
        ActionType2 acb = new ActionType2(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(),
                ((AuthIntent) intentData).guestBind ? ActionType2.ActionKind.GUEST_BIND_WEIBO : ActionType2.ActionKind.WEIBO_LOGIN);

        authStarted = true;
        runTask(acb.setLoginParams(null, ((AuthIntent) intentData).designatedUid, ((AuthIntent) intentData).guestBind));
    }

    private void setWeiboTitle() {
        String weiboLogin = resources.getString(R.string.netease_mpay__login_weibo_login_title);
        setTitle(weiboLogin);
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

	@Override
	public void closeWindow() {
		// Example: the auth task is running and has not succeeded. Closing then shows the confirm
		// dialog instead of finishing.
		if (!succeeded && authStarted) {
            showQuitConfirm();
        } else {
            new PlainAckIntent().finishActivity(activity);
		}

        if (succeeded) {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, "success");
            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        }
        else {
            // Cancel stats are recorded here only when auth never started. After auth has started,
            // the quit dialog's own button records the cancel.
            if (!authStarted) {
                StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, "cancel");
                ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            }
        }
	}

    @Override
	protected LoadState createLoadState() {
        // The load state is built from the common data carried in the AuthIntent.
        return new LoadState(((AuthIntent) intentData).getCommonData());
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resources must be set before setWeiboTitle and showQuitConfirm, because both read
        // strings from it.
        resources = activity.getResources();
        setWeiboTitle();

        startWeiboAuth();

        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_3);
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    /**
     * The dialog is created in startWeiboAuth, so this relies on onCreate having already run.
     */
    private void showQuitConfirm() {
        dialog.createDialog(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm),
                resources.getString(R.string.netease_mpay__quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quitting finishes the activity with a plain ack, then records the
                        // cancel.
                        new PlainAckIntent().finishActivity(activity);

                        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, "cancel");
                        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
                    }
                },
                resources.getString(R.string.netease_mpay__login_oauth_do_continue),
                new DialogInterface.OnClickListener() {
                    // Continue does nothing, so the auth page stays open.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                true
        );
    }
}
