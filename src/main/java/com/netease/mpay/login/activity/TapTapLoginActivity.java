/*
 * Runs the TapTap login channel. The first onResume reads the channel credentials, initializes the
 * TapTap SDK at most once, and opens TapTap login with the public_profile scope; the SDK callback
 * then routes to one of three handlers. On success, the returned openId, kid and macKey are
 * checked and passed to a TapTapLoginTask, whose result finishes the AuthIntent with a
 * LoginResult2. Cancel and SDK failure finish it with a PlainAckIntent instead. Recoverable
 * problems go through showRetryDialog, whose Retry button restarts only the TapTap login step.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.auth.AppCredentials;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.TapTapLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;
import java.util.Map;

public class TapTapLoginActivity extends BaseLoginActivity2 {

    /**
     * Both flags are reset in onCreate. isLoginStarted stops onResume from starting a second login,
     * and isTapTapInitialized limits TapTapSdk.init to one call per instance.
     */
    private boolean isLoginStarted;
    private boolean isTapTapInitialized;

    public TapTapLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoginStarted = false;
        isTapTapInitialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run more than once on the same instance; only the first call starts login
        // and records the launch stats.
        if (isLoginStarted) {
            return;
        }
        isLoginStarted = true;

        prepareTapTapLogin();

        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_33);
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    private void prepareTapTapLogin() {
        // The channel parameter must be an AppCredentials. A null value also fails this instanceof
        // test and leads to the channel-not-available dialog.
        Object param = ChannelSupport.getParam(activity, 33);
        if (!(param instanceof AppCredentials)) {
            Logger2.d("TapTapLoginActivity: TapTap client param not configured");
            showRetryDialog(PluginFacade.getText(activity,
                    R.string.netease_mpay__login_err_login_channel_not_available));
            return;
        }

        AppCredentials clientParam = (AppCredentials) param;
        if (!clientParam.isValid()) {
            Logger2.d("TapTapLoginActivity: TapTap client param invalid");
            showRetryDialog(PluginFacade.getText(activity,
                    R.string.netease_mpay__login_err_login_channel_not_available));
            return;
        }

        // The flag is set only after init succeeds or is skipped, so a thrown exception leaves it
        // false. A clientId of "0" skips init here, as the log line says, and still counts as
        // initialized.
        if (!isTapTapInitialized) {
            if ("0".equals(clientParam.clientId)) {
                Logger2.d("TapTapLoginActivity: TapTap clientId equals \"0\", " +
                        "already initialized elsewhere");
                isTapTapInitialized = true;
            } else {
                try {
                    initTapTapSdk(clientParam);
                    isTapTapInitialized = true;
                } catch (Exception e) {
                    Logger2.logException(e);
                    showRetryDialog(PluginFacade.getText(activity,
                            R.string.netease_mpay__login_failed));
                    return;
                }
            }
        }

        startTapTapLogin();
    }

    /**
     * Initialize TapTap SDK with the given client credentials.
     *
     * @param clientParam client credentials
     */
    private void initTapTapSdk(AppCredentials clientParam) {
        TapTapSdkOptions options = new TapTapSdkOptions(
                clientParam.clientId,
                clientParam.clientSecret,
                0
        );

        // Orientation is read once, at init: landscape maps to 1 and portrait to 0. Since init
        // runs at most once per instance, a later rotation does not change these options.
        boolean isLandscape = ViewUtils.isLandscape(activity);
        int orientation = isLandscape ? 1 : 0;
        options.setScreenOrientation(orientation);
        TapTapSdk.init(activity.getApplicationContext(), options);

        Logger2.d("TapTapLoginActivity: TapTap SDK initialized, isLandscape=" + isLandscape);
    }

    /**
     * Each call opens a new TapTap login with only the public_profile scope. It is called from
     * prepareTapTapLogin and from the retry dialog. The callback sends success, cancel and failure
     * to handleLoginSuccess, onLoginCancel and handleLoginFailure.
     */
    private void startTapTapLogin() {
        String[] scopes = new String[]{"public_profile"};

        Logger2.d("TapTapLoginActivity: start TapTap login with scopes");

        TapTapLogin.loginWithScopes(activity, scopes,
                new TapTapCallback<TapTapAccount>() {

                    @Override
                    public void onSuccess(TapTapAccount data) {
                        Logger2.d("TapTapLoginActivity: TapTap login onSuccess");
                        handleLoginSuccess(data);
                    }

                    @Override
                    public void onCancel() {
                        Logger2.d("TapTapLoginActivity: TapTap login onCancel");
                        onLoginCancel();
                    }

                    @Override
                    public void onFail(TapTapException exception) {
                        Logger2.d("TapTapLoginActivity: TapTap login onFail - " +
                                exception.getMessage());
                        handleLoginFailure(exception);
                    }
                });
    }

    /**
     * A null account ends the attempt with a retry dialog and the same fail stats as the
     * empty-field check below.
     */
    private void handleLoginSuccess(TapTapAccount account) {
        if (account == null) {
            showRetryDialog(PluginFacade.getText(activity,
                    R.string.netease_mpay__login_failed));
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_33, "fail");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            return;
        }

        String openId = account.getOpenId();
        AccessToken accessToken = account.getAccessToken();
        // kid and macKey stay null when the account has no access token, and the emptiness check
        // below then rejects the attempt.
        String kid = null;
        String macKey = null;
        if (accessToken != null) {
            kid = accessToken.getKid();
            macKey = accessToken.getMacKey();
        }

        // Only openId and kid go into the log line; macKey is left out.
        Logger2.d("TapTapLoginActivity: TapTap login success - " +
                "openId=" + openId + 
                ", kid=" + kid);

        // All three values must be non-empty before the server task runs. If any is null or empty,
        // such as an access token with a kid but no mac key, the attempt ends in a retry dialog.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(kid) || TextUtils.isEmpty(macKey)) {
            showRetryDialog(PluginFacade.getText(activity,
                    R.string.netease_mpay__login_failed));
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_33, "fail");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
            return;
        }

        TapTapLoginTask.TapTapLoginParams params = new TapTapLoginTask.TapTapLoginParams();
        params.openId = openId;
        params.kid = kid;
        params.macKey = macKey;

        // The server login result decides how the flow ends. onComplete finishes the AuthIntent
        // with a LoginResult2 built from the response. onError shows msg in a retry dialog, or
        // finishes with a PlainAckIntent when msg is empty.
        TapTapLoginTask task = new TapTapLoginTask(activity,
                ((AuthIntent) intentData).getGameId(),
                ((AuthIntent) intentData).getUserType(),
                ((AuthIntent) intentData).createRequest(),
                params,
                new BaseLoginTask.LoginResultCallback() {
                    @Override
                    public void onComplete(LoginResp loginData) {
                        AuthIntent intent = ((AuthIntent) intentData);
                        intent.finishAuth(activity, new LoginResult2(loginData));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String msg) {
                        showRetryDialog(msg);
                    }
                });
        task.execute();

        // These success stats are recorded as soon as the task starts. They describe the TapTap
        // step and are not changed by a later server error.
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_33, "success");
        ClientLogTracker.traceLoginSpecTypeDone(0, 0);
    }

    /**
     * An SDK failure offers no retry. The user sees a toast with a fixed network error text,
     * whatever the exception says, and the AuthIntent finishes with a PlainAckIntent. The
     * exception message, which may be null, is logged, and when an exception exists it is also
     * sent as errorMessage with the fail stats.
     */
    private void handleLoginFailure(TapTapException exception) {
        String errorMsg = exception != null ? exception.getMessage() : "unknown";
        Logger2.d("TapTapLoginActivity: login failed - " + errorMsg);

        String displayMsg = PluginFacade.getText(activity,
                R.string.netease_mpay__network_err_no_perr_certificate);
        getDialogHelper().showToast(displayMsg);
        AuthIntent authIntent = (AuthIntent) intentData;
        authIntent.finishAuth(activity, new PlainAckIntent());

        if (exception != null) {
            Map<String, String> extra = new HashMap<>();
            extra.put("errorMessage", exception.getMessage());
            StatsTracker.trackThirdAppData(activity, StatsTracker.EventCodes.CODE_33, "fail",
                    extra);
        } else {
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_33, "fail");
        }
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    /**
     * Cancel finishes the AuthIntent with a PlainAckIntent and records cancel stats; no dialog is
     * shown.
     */
    private void onLoginCancel() {
        AuthIntent authIntent = (AuthIntent) intentData;
        authIntent.finishAuth(activity, new PlainAckIntent());

        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_33, "cancel");
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    /**
     * A null or empty message skips the dialog and ends the flow with a PlainAckIntent, the same
     * as Return. Retry calls only startTapTapLogin, so the credential checks and SDK init in
     * prepareTapTapLogin are not run again. onResume will not run them either once isLoginStarted
     * is set.
     */
    private void showRetryDialog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            AuthIntent authIntent = (AuthIntent) intentData;
            authIntent.finishAuth(activity, new PlainAckIntent());
            return;
        }

        new Alerter2(activity).createDialog(msg,
                PluginFacade.getText(activity, R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startTapTapLogin();
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AuthIntent authIntent = (AuthIntent) intentData;
                        authIntent.finishAuth(activity, new PlainAckIntent());
                    }
                }, false);
    }
}
