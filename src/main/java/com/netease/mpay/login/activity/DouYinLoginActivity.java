/*
 * onCreate shows a progress layout and runs initAndAuthorize, which initialises GBCommonSDK if
 * needed and then calls authorize. authorize records a start event, sets authorizing and asks
 * IAwemeService for a code. The SDK response and the focus timeout each check and clear
 * authorizing, so only the first of them acts. A code goes to loginWithCode, whose task callback
 * ends with a LoginResult2, a PlainNoticeIntent, a real-name dialog or a failure. onLoginFailed is
 * the shared failure exit and can show a network-error toast first.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.intent.PlainNoticeIntent;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.MigrateTicketLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.dialog.CloseAlertDialogV2;

/**
 * DouYin login: gets an auth code from the SDK and exchanges it with MigrateTicketLoginTask. Each
 * outcome is tracked under EventCodes.CODE_21, and every failure ends in PlainAckIntent.
 */
public class DouYinLoginActivity extends BaseLoginActivity2<AuthIntent> {

    /**
     * True from just before the authorize call until one outcome handles it; volatile, so a write
     * on one thread is seen by reads on another.
     */
    private volatile boolean authorizing;

    public DouYinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthIntent parseIntentData(Intent incomingIntent) {
        return new AuthIntent(incomingIntent);
    }

    /**
     * Static warm-up: GBCommonSDK.onCreate runs only when ChannelSupport reports the DouYin SDK
     * ready; otherwise it only logs.
     */
    public static void preInit(final Context context) {
        if (!ChannelSupport.DouyinSupport.isDouyinSdkReady(context)) {
            Log.d("MpayDebug", "DouYinLogin2Activity: sdk not installed");
            return;
        }
        GBCommonSDK.onCreate(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout is the only content shown while the SDK and login steps run.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        initAndAuthorize();
    }

    private void initAndAuthorize() {
        if (!GBCommonSDK.isInited()) {
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onSuccess() {
                    authorize();
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    Logger2.d("DouYinLogin2Activity: init failed, code: " + errorCode + ", msg: " + message);
                    // Init failure passes true, so the network-error toast is shown before
                    // finishing.
                    onLoginFailed(true);
                    return;
                }
            });
        } else {
            authorize();
        }
    }

    private void authorize() {
        // Example: with sDouyinTrialWhitelist set the scope is "user_info,trial.whitelist",
        // otherwise "user_info".
        String scope = ServerConfig.sDouyinTrialWhitelist ? "user_info,trial.whitelist" : "user_info";

        // Start event under CODE_21; each outcome below logs its matching done event with
        // traceLoginSpecTypeDone.
        StatsTracker.trackThirdApp(this.activity, StatsTracker.EventCodes.CODE_21);
        ClientLogTracker.traceLoginSpecTypeStart();

        // Set before the call, so a response delivered during authorize, or the focus timeout,
        // finds it true.
        authorizing = true;
        IAwemeService iAwemeService = GBCommonSDK.getService(IAwemeService.class);
        int ret = iAwemeService.authorize(DouYinLoginActivity.this.activity, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                Logger2.d("DouYinLogin2Activity: authorize response: " + authResponse);
                // The login already ended, e.g. through the focus timeout.
                if (!authorizing) {
                    return;
                }
                authorizing = false;

                // Success needs both isSuccess and a non-empty authCode; a success with an empty
                // code lands in the final error branch.
                if (authResponse.isSuccess() && !TextUtils.isEmpty(authResponse.authCode)) {

                    //登录成功

                    Logger2.d("DouYinLogin2Activity: authorize success");
                    StatsTracker.trackThirdApp(DouYinLoginActivity.this.activity, StatsTracker.EventCodes.CODE_21, "success", authResponse.errorCode, authResponse.errorMsg);
                    // traceLoginSpecTypeDone takes 0,0 for success and 1 with the SDK errorCode
                    // for each failure below.
                    ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                    loginWithCode(authResponse.authCode);

                } else if (authResponse.isCancel()) {

                    //登录取消
                    Logger2.d("DouYinLogin2Activity: authorize cancel");
                    StatsTracker.trackThirdApp(DouYinLoginActivity.this.activity, StatsTracker.EventCodes.CODE_21, "fail", authResponse.errorCode, authResponse.errorMsg);
                    ClientLogTracker.traceLoginSpecTypeDone(1, authResponse.errorCode);
                    // Cancel and other SDK errors pass false, so no toast is shown and only
                    // PlainAckIntent is returned.
                    onLoginFailed(false);

                } else {

                    //其他类型失败
                    Logger2.d("DouYinLogin2Activity: authorize error");
                    StatsTracker.trackThirdApp(DouYinLoginActivity.this.activity, StatsTracker.EventCodes.CODE_21, "fail", authResponse.errorCode, authResponse.errorMsg);
                    ClientLogTracker.traceLoginSpecTypeDone(1, authResponse.errorCode);
                    onLoginFailed(false);
                }
                return;
            }
        });

        // A return of 1 is handled as a failed start: authorizing is cleared here, -131 is tracked
        // and the network-error toast is shown.
        if (ret == 1) {
            Logger2.d("DouYinLogin2Activity: authorize failed" );
            authorizing = false;
            StatsTracker.trackThirdApp(this.activity, StatsTracker.EventCodes.CODE_21, "fail", -131, "authorize failed");
            ClientLogTracker.traceLoginSpecTypeDone(1, -131);
            onLoginFailed(true);
        }
    }

    private void loginWithCode(String code) {
        // The callback maps server outcomes: a login result finishes through
        // intentData.finishAuth, and a required verification ends with PlainNoticeIntent. A
        // migrate failure shows the real-name dialog, and any other error toasts the server reason
        // and fails without the network toast.
        MigrateTicketLoginTask task = new MigrateTicketLoginTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                intentData.createRequest(), new MigrateTicketLoginTask.MigrateTicketLoginCallback() {

            @Override
            public void onComplete(LoginResp result) {
                Logger2.d("DouYinLogin2Activity: DouYinLoginTask : login success");
                intentData.finishAuth(activity, new LoginResult2(result));
            }

            @Override
            public void onVerifyRequired(ServerException.ChannelMigrateInfo migrate) {
                new PlainNoticeIntent().finishActivity(activity);
            }

            @Override
            public void onMigrateFailed(String message,String url) {
                showRealNameDialog(message,url);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String reason) {
                getDialogHelper().showToast(reason);
                onLoginFailed(false);
            }
        });
        task.setTicket(code);
        task.execute();
    }

    private void showRealNameDialog(String message, final String url) {
        // Closing the dialog fails the login, the positive button opens url, and the negative
        // button does nothing.
        CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
        dialog.setTrackingParams("douyin_transfer_service", "service", "", "cancel");
        dialog.showMessage(message,
                PluginFacade.getText(activity, R.string.netease_mpay__oversea_realname_gm), null,
                new CloseAlertDialogV2.ButtonCallback() {
                    @Override
                    public void onClose() {
                        onLoginFailed(false);
                    }
                    @Override
                    public void onPositive() {
                        openWebLink(url);
                    }
                    @Override
                    public void onNegative() {
                    }
                });
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // In cloud mode the focus timeout is skipped entirely.
        if (DouYinProxy.getInst().isCloud()) {
            return;
        }

        if (hasFocus) {
            // Each focus gain while authorizing posts its own timer; the first one to fire with
            // authorizing still true clears it and fails with -132, so later timers and a late SDK
            // response all find it false.
            if (authorizing) {
                // fail the login if no authorize response has arrived 2 seconds after focus returns
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (authorizing) {
                            Logger2.d("DouYinLogin2Activity: onWindowFocusChanged : time out, return game fail callback");
                            StatsTracker.logError(activity, "DouYinLogin2Activity : onWindowFocusChanged : time out, return game fail callback");
                            authorizing = false;
                            StatsTracker.trackThirdApp(DouYinLoginActivity.this.activity, StatsTracker.EventCodes.CODE_21, "fail", -132, "time out, return fail");
                            ClientLogTracker.traceLoginSpecTypeDone(1, -132);
                            onLoginFailed(false);
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Shared failure exit: true adds the network-error toast, and either way the activity finishes
     * with PlainAckIntent.
     */
    private void onLoginFailed(boolean showErrorDialog) {
        if (showErrorDialog) {
            getDialogHelper().showToast(PluginFacade.getText(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        }
        new PlainAckIntent().finishActivity(activity);
    }
}
