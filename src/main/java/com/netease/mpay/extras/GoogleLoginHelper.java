/*
 * Drives Google sign-in through a GoogleApiClient and exchanges the returned server auth code for
 * a game login. If a new account or a designated uid is requested, login() builds the client and
 * waits for onConnected to sign out before starting the sign-in activity. Otherwise it starts the
 * sign-in activity at once. The result comes back through onActivityResult with request code 9000
 * and goes to a GoogleLoginTask. Connection failures, suspensions and failed sign-ins share
 * handleConnectionError, which can fall back to a stored-token AutoLoginTask. Results are reported
 * through loginParams.finishAuth.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AccountSelectIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.GoogleLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

public class GoogleLoginHelper implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    private FragmentActivity activity;
    private AccountSelectIntent loginParams;
    private GoogleApiClient googleApiClient;
    /**
     * Set in login() and consumed once in onConnected, so a reconnect does not sign out again.
     */
    private boolean signOutPending = false;

    public GoogleLoginHelper(FragmentActivity activity, AccountSelectIntent loginParams) {
        this.activity = activity;
        this.loginParams = loginParams;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // When no sign-out is pending, login() has already started the sign-in activity, so a
        // connection needs no action.
        if (signOutPending) {
            signOutPending = false;
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status result) {
                    // Sign-in starts whatever the sign-out status was; the callback does not
                    // inspect it.
                    startSignInIntent();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // 13: the connection attempt was canceled
        if (connectionResult.getErrorCode() == 13) {
            // A canceled connection is reported as a user cancel and skips both the failure
            // statistics and the token fallback.
            showError(PluginFacade.getText(activity, R.string.netease_mpay__login_err_google_auth_cancel));
            return;
        }

        handleConnectionError();
    }

    @Override
    public void onConnectionSuspended(int i) {
        handleConnectionError();
    }

    /**
     * The failure is recorded in both trackers before the fallback runs, so a successful fallback
     * login still counts as a failed Google attempt.
     */
    private void handleConnectionError() {
        //脱机统计
        StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_5, "fail");

        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        if (!loginParams.tryTokenIfFailed) {
            showLoginFailed();
            return;
        }
        // fall back to a token login with the stored record of login type 5
        StorageManager2 storageManager2 = new StorageManager2(activity, loginParams.getGameId());
        AccountRecord accountRecord = storageManager2.getAccountStore().getAccount(loginParams.getUserType());
        AccountInfo2 accountInfo = storageManager2.getAccountInfoStore().getAccount();
        // Same checks as GoogleLoginActivity's fallback: it needs a device id, a secret key, a
        // record of login type 5 and a non-empty token.
        if (accountInfo == null || accountInfo.deviceId == null || accountInfo.secretKey == null || accountRecord == null || accountRecord.loginType != 5 || TextUtils.isEmpty(accountRecord.token)) {
            showLoginFailed();
            return;
        }
        new AutoLoginTask(activity, loginParams.getGameId(), loginParams.getUserType(), accountRecord, false, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp loginResp) {
                loginParams.finishAuth(activity, new LoginResult2(loginResp));
            }

            @Override
            public void onError(TaskCallback.TaskError taskError, String errMsg) {
                // The task's own error message is replaced by the generic failure text.
                showLoginFailed();
            }
        }, null).execute();
    }

    private void showLoginFailed() {
        showError(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
    }

    private void startSignInIntent() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // 9000: request code of the Google sign-in activity
        HookManager.startActivityForResult(activity,signInIntent, 9000);

        // The start event is recorded after the intent is launched, on both the direct path and
        // the post-sign-out path.
        StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_5);
        ClientLogTracker.traceLoginSpecTypeStart();
    }

    public void login() {
        // The channel parameter fetched with key 5 is passed as the server client id. This makes a
        // successful sign-in carry the server auth code that onActivityResult hands to
        // GoogleLoginTask.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode((String) ChannelSupport.getParam((Context) activity, 5))
                .build();
        // enableAutoManage lets the activity's lifecycle connect and disconnect the client, and
        // reports unresolved connection failures to this helper.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        // For example, with selectNewAccount false and designatedUid null, sign-in starts
        // immediately. If either is set, sign-in waits until the sign-out in onConnected
        // completes.
        signOutPending = loginParams.selectNewAccount || (loginParams.designatedUid != null);

        if (!signOutPending) {
            startSignInIntent();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored here.
        if (requestCode != 9000) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            String code = null;
            // The server auth code is read only from a successful result that has an account; any
            // other result leaves code null.
            if (signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
                code = signInResult.getSignInAccount().getServerAuthCode();
            }
            if (TextUtils.isEmpty(code)) {
                // A successful activity result without a code is treated like a connection
                // failure, token fallback included.
                handleConnectionError();
                return;
            }
            //脱机统计
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_5, "success");

            ClientLogTracker.traceLoginSpecTypeDone(0, 0);
            new GoogleLoginTask(activity, loginParams.getGameId(), loginParams.getUserType(), loginParams.createRequest(),
                    googleApiClient, code, new BaseLoginTask.LoginResultCallback() {
                @Override
                public void onComplete(LoginResp loginResp) {
                    loginParams.finishAuth(activity, new LoginResult2(loginResp));
                }

                @Override
                public void onError(final TaskCallback.TaskError taskError, final String errMsg) {
                    // On account errors and on ERR_BIND_ACCOUNT_EXIST, the signed-in Google
                    // account is cleared first, and the error is reported only after the sign-out
                    // completes.
                    if (googleApiClient.isConnected() && (taskError.isAccountError() || TaskCallback.TaskError.ERR_BIND_ACCOUNT_EXIST == taskError)) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                showTaskError(taskError, errMsg);
                            }
                        });
                    } else {
                        // Other errors, or a client that is no longer connected, report the error
                        // without signing out.
                        showTaskError(taskError, errMsg);
                    }
                }
            }).execute();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            showError(PluginFacade.getText(activity, R.string.netease_mpay__login_err_google_auth_cancel));
            StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_5, "cancel");
            ClientLogTracker.traceLoginSpecTypeDone(1, 0);
        } else {
            // Any other result code goes through the failure path, including its token fallback.
            handleConnectionError();
        }
    }

    private void showTaskError(TaskCallback.TaskError taskError, String errMsg) {
        // The flag is true only for an account error while a designated uid was requested.
        loginParams.finishAuth(activity, new ReasonActivityResult(errMsg,
                taskError.isAccountError() && (loginParams.designatedUid != null)));
    }

    private void showError(String errorMsg) {
        loginParams.finishAuth(activity, new ReasonActivityResult(errorMsg));
    }
}
