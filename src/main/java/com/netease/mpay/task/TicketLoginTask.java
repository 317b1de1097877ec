/*
 * Runs a ticket-based login and routes its result. On success buildIntent wraps the caller's
 * callback, so a later login failure shows the ticket error toast and finishes. A login error or a
 * cancelled activity result takes the same toast-and-finish path. handleLoginResult either
 * forwards the result or applies a forced platform to the saved account. When the server demands a
 * platform and the result carries -1, it opens platform selection instead.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.callback.WrappedAuthenticationCallback;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.LoginTypeUtils;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ConnectionChecker;

public class TicketLoginTask extends BaseLoginTask2 {


    private final String appId;
    private final String channel;

    private final MpayConfig config;
    private final AuthenticationCallback callback;


    /**
     * Chooses which of the two ticket-login error strings showErrorAndFinish displays.
     */
    private final boolean alternateError;

    public TicketLoginTask(Activity context, String appId, String channel, MpayConfig config, AuthenticationCallback loginCallback,
                           boolean alternateError, Integer requestCode, Runnable completion) {
        super(context, requestCode, completion);

        this.appId = appId;
        this.channel = channel;
        this.callback = loginCallback;
        this.config = config;
        this.alternateError = alternateError;
    }


    private void handleLoginResult(LoginResult2 result) {
        // When offline, or for external-account channels, no platform handling is done and the
        // result is forwarded unchanged.
        if (!ConnectionChecker.isConnected() || LoginTypeUtils.isExternalAccount(result.loginChannel)) {
            proceedLogin(result);
            return;
        }
        AccountStore2 accountStore = LoginContext.getInstance().getUserStore();
        // With a forced platform and a stored account for the designated uid, both the result and
        // the saved account take that platform. Without a stored account the result is left as is.
        // Either way the login proceeds.
        if (ServerConfig.ForcedPlatform.isForceEnabled()) {
            AccountRecord account = LoginContext.getInstance().getUserByAccount(intentHandler.designatedUid);
            if (account != null) {
                result.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                account.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                accountStore.saveAccount(account, intentHandler.designatedUid, true);
            }
            proceedLogin(result);
        } else if (LoginContext.getInstance().getServerResponse().forceSelectPlatform && !intentHandler.skipPlatformSelect && -1 == result.platform) {
            accountStore.updateAccount(result.uid, null);
            openPlatformSelect();
        } else {
            proceedLogin(result);
        }
    }

    private void proceedLogin(LoginResult2 result) {
        forwardResult(result);
    }

    private void showErrorAndFinish() {
        // For example, alternateError true picks netease_mpay__err_ticket_login2.
        int message = alternateError ? R.string.netease_mpay__err_ticket_login2 : R.string.netease_mpay__err_ticket_login;
        new Alerter2(activity).showToast(
                PluginFacade.getText(activity, message));
        // The completion runs right after the toast, ending the flow.
        runCompletion();
    }

    private void openPlatformSelect() {
        // Launched with this task's intentHandler and requestCode.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectPlatformActivity, intentHandler, null, requestCode);
    }


    @Override
    protected ServiceLocator.ActivityResultCallback getResultListener() {
        return createResultListener(new ResultCallback2() {
            @Override
            public void onResult(LoginResult2 result) {
                handleLoginResult(result);
            }

            @Override
            public void onCancelled() {
                // A cancel is treated as a failed ticket login.
                showErrorAndFinish();
            }
        });
    }

    @Override
    protected AuthIntent getResultIntent() {
        return this.intentHandler;
    }

    @Override
    protected void onLoginError(TaskCallback.TaskError error, String message) {
        // Only the fixed ticket error text reaches the user; error and message go to the debug log
        // only.
        Logger2.d("[LoginFlow] " + "MpayRoute: tryTicketLoginImpl onFailure: " + error + " " + message);
        showErrorAndFinish();
    }

    @Override
    protected AuthIntent buildIntent(String uuid, LoginResp response) {
        Logger2.d("[LoginFlow] MpayRoute: tryTicketLoginImpl onSuccess: " + uuid);
        // Each success builds a new intent with the uuid as user id. Its callback overrides
        // onLoginFailed so that a later failure triggers the toast-and-finish path.
        return new AuthIntent(new IntentData.CommonData(appId, channel, config),
                new WrappedAuthenticationCallback(callback) {
                    @Override
                    public void onLoginFailed(int code, String message, AuthenticationCallback.LoginData data) {
                        showErrorAndFinish();
                    }
                }, uuid, false);
    }
}
