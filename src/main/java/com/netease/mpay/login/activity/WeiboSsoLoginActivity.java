/*
 * Logs in through the Weibo SDK's single sign-on flow and then exchanges the returned token with
 * the server. onCreate reads the Weibo credentials from the channel parameters and registers the
 * app with the SDK. It then posts an authorize call to the main thread, with a delay only on the
 * first attempt in the process. SDK results come back through the WbAuthListener methods.
 * onActivityResult forwards activity results to the SDK so that these callbacks fire. A successful
 * token starts a WeiboLoginTask. A server error offers retry, which starts SDK authorization
 * again, or return. finishWithResult ends the flow with a plain ack and optional toast and stats.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.auth.WeiboCredentials;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeiboLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboSsoLoginActivity extends BaseLoginActivity2 implements WbAuthListener
{
    private IWBAPI wbApi;
    /**
     * Static, so the first-attempt delay is shared by every instance in the process, not only this
     * one.
     */
    private static boolean firstAttempt = true;

    public WeiboSsoLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode,resultCode,data,result);
        // SSO 授权回调
        IWBAPI wbApi = this.wbApi;
        if (wbApi != null) {
            wbApi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes channel parameter 3 holds a WeiboCredentials object.
        WeiboCredentials weiboCredentials = (WeiboCredentials) ChannelSupport.getParam((Context) activity, 3);
        initSdk(activity.getBaseContext(), weiboCredentials);
    }

    private void initSdk(Context context, WeiboCredentials weiboCredentials) {
        try {
            wbApi = WBAPIFactory.createWBAPI(context);
            AuthInfo authInfo = new AuthInfo(context, weiboCredentials.clientId, weiboCredentials.redirectUrl, null);
            wbApi.registerApp(context, authInfo, new SdkListener() {
                @Override
                public void onInitSuccess() {
                    Logger2.d("WeiboSSOLoginActivity: onInitSuccess");
                }

                @Override
                public void onInitFailure(Exception e) {
                    Logger2.d("WeiboSSOLoginActivity: onInitFailure: " + e.getMessage());
                }
            });
            // only the first authorization after start is delayed
            long delayMillis = 0;
            // Example: the first login in the process waits 500 ms before authorizing, and every
            // later login waits 0 ms.
            if (firstAttempt) {
                delayMillis = 500;
            }
            firstAttempt = false;
            Logger2.d("delayMillis: "+delayMillis);
            // authorize is posted to the main looper, so the SDK call always starts on the UI
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    authorize();
                }
            }, delayMillis);
        } catch (Exception | Error e) {
            Logger2.logException(e);
            finishWithResult(true, null);
        }
    }

    private void authorize() {
        try {
            StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_3);
            ClientLogTracker.traceLoginSpecTypeStart();
            // This activity is the listener, so the result arrives at onComplete, onCancel or
            // onError.
            wbApi.authorize(activity, this);
        } catch (Exception e) {
            Logger2.logException(e);
            finishWithResult(true, false);
        }
    }

    /**
     * When success is null, no stats are recorded. When it is true, a "cancel" outcome is
     * recorded, and when it is false, a "fail" outcome is recorded. The flow always finishes with
     * a PlainAckIntent.
     */
    private void finishWithResult(boolean showToast, Boolean success) {
        if (showToast) {
            new Alerter2(activity).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        ((AuthIntent) intentData).finishAuth(activity, new PlainAckIntent());

        if (null != success) {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, success?"cancel":"fail");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        }
    }

    // WbAuthListener
    @Override
    public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
        Logger2.d("WeiboSSOLoginActivity: onComplete");
        // The Weibo step is recorded as a success before the server login, so later server errors
        // do not change this stat.
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_3, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
        WeiboLoginTask weiboLoginTask = new WeiboLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), ((AuthIntent) intentData).createRequest(), oauth2AccessToken, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp loginResp) {
                ((AuthIntent) intentData).finishAuth(activity, new LoginResult2(loginResp));
            }

            @Override
            public void onError(TaskCallback.TaskError error, String errorMessage) {
                new Alerter2(activity).createDialog(
                        errorMessage,
                        PluginFacade.getText(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry goes back to SDK authorization, which records a new start
                                // event.
                                authorize();
                            }
                        },
                        PluginFacade.getText(activity, R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Return ends the flow with no toast and no extra stats.
                                finishWithResult(false, null);
                            }
                        },
                        false
                );
            }
        });
        weiboLoginTask.execute();
    }

    @Override
    public void onCancel() {
        Logger2.d("WeiboSSOLoginActivity: onCancel");
        // Passing true records this as a cancel, without a toast.
        finishWithResult(false, true);
    }

    @Override
    public void onError(UiError uiError) {
        // uiError may be null, so its fields are only read in the else branch.
        if (uiError == null) {
            Logger2.d("WeiboSSOLoginActivity: onError");
        } else {
            Logger2.d("WeiboSSOLoginActivity: onError: " + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail);
        }
        finishWithResult(true, false);
    }
}
