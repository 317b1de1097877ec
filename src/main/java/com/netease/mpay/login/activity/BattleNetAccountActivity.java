/*
 * Gets fresh Battle.net credentials for the account stored under the intent's user type. onCreate
 * checks the static initialization flag and requires a stored record with an external account id,
 * then starts the MobileAuth flow, which must return that same id. A match saves the new token,
 * starts a ValidatedLoginTask and returns the account's fields as a string map. The storage helper
 * and record loaded in onCreate are shared with the later callbacks. The static checkAuthValid is
 * independent of the page and reports a numeric status.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.OnAuthenticatedAccountSetListener;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.CheckAuthValidCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.GetCredentialsIntent;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.ValidatedLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.SdkBaseUtils;

import java.util.HashMap;

/**
 * Fetches fresh Battle.net credentials for a user who is already logged in, driven by a
 * GetCredentialsIntent. Every outcome reports through credentialsCallback and then finishes the activity.
 */
public class BattleNetAccountActivity extends BaseLoginActivity2 {
    /**
     * Set in onCreate and null before that, so saveAccessToken checks both fields before writing
     * to the store.
     */
    private StorageManager2 storageHelper;
    private AccountRecord userRecord;
    /**
     * Created in startBattleNetAuth; onActivityResult hands activity results to it first.
     */
    private CallbackManager callbackManager;

    public BattleNetAccountActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * An empty token leaves everything unchanged. Otherwise the EXT_ACCESS_TOKEN property is
     * always updated, and the stored record is also updated and saved for the intent's user type,
     * but only when onCreate has loaded both storage fields.
     */
    private void saveAccessToken(BlzAccount account) {
        if (TextUtils.isEmpty(account.getAuthToken())) {
            return;
        }
        Logger2.d("[BattleNet] update ext_access_token");
        SdkBaseUtils.setProp("EXT_ACCESS_TOKEN", account.getAuthToken());
        if (storageHelper != null && userRecord != null) {
            userRecord.extAccessToken = account.getAuthToken();
            storageHelper.getAccountStore().saveAccount(userRecord, ((GetCredentialsIntent)intentData).getUserType(), true);
        }
    }

    @Override
    protected GetCredentialsIntent parseIntentData(Intent intent) {
        return new GetCredentialsIntent(intent);
    }

    public void startBattleNetAuth(final String expectedAccountId) {
        // A new CallbackManager is registered with the listener before the flow starts, so the
        // flow's outcome reaches this listener.
        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount account, String s) {
                Logger2.d("[BattleNet] onSuccess: " + account.toString() + " " +s);
                String authToken = account.getAuthToken();
                String accountId = account.getAccountId();
                // Both the token and the id must be non-empty, and the id must equal the stored
                // external id. Example: the stored id is "A" and the flow returns id "B" with a
                // valid token, which gives ACCOUNT_NOT_MATCH. An empty token gives the same code.
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(accountId) && TextUtils.equals(accountId, expectedAccountId)) {
                    finishWithAccount(account);
                } else {
                    finishWithError(GetCredentialsErrCode.ACCOUNT_NOT_MATCH);
                }
            }

            @Override
            public void onAuthenticationNewSoftAccountRequested(String s) {
                Logger2.d("[BattleNet] onAuthenticationNewSoftAccountRequested " + s);
                // A new soft account request, a cancel and an SDK error all map to UNKNOWN_ERR.
                finishWithError(GetCredentialsErrCode.UNKNOWN_ERR);
            }

            @Override
            public void onCancel(String s) {
                Logger2.d("[BattleNet] onCancel " + s);
                finishWithError(GetCredentialsErrCode.UNKNOWN_ERR);
            }

            @Override
            public void onError(BlzMobileAuthError blzMobileAuthError, String s) {
                Logger2.d("[BattleNet] onError: " + blzMobileAuthError.getCode() + " "
                        + blzMobileAuthError.getMessage() + " " + s);
                finishWithError(GetCredentialsErrCode.UNKNOWN_ERR);
            }
        });
        // The flow is started on the Activity returned by unwrapActivity.
        Activity showActivity = ChannelSupport.unwrapActivity(activity);
        MobileAuth.getInstance().startAuthenticationFlow(showActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set by BattleNetLoginActivity.initBattleNet. When it is false, the page
        // reports NOT_INITIALIZED before touching storage or starting any flow.
        if (!BattleNetLoginActivity.isInitialized()) {
            Logger2.d("[BattleNet] not initialized");
            finishWithError(GetCredentialsErrCode.NOT_INITIALIZED);
            return;
        }

        storageHelper = new StorageManager2(activity, ((GetCredentialsIntent)intentData).getGameId());
        // The record is found by user type. A missing record, or one with an empty extAccountId,
        // ends the page with USER_NOT_LOGIN and the auth flow never starts.
        userRecord = storageHelper.getAccountStore().getAccount(((GetCredentialsIntent)intentData).getUserType());
        if (userRecord == null || TextUtils.isEmpty(userRecord.extAccountId)) {
            finishWithError(GetCredentialsErrCode.USER_NOT_LOGIN);
            return;
        }

        startBattleNetAuth(userRecord.extAccountId);
    }

    /**
     * Runs a ValidatedLoginTask with the stored record's code and the Battle.net account id as
     * alias. It returns early when no record was loaded.
     */
    private  void exchangeTokenForSession(String authToken, String accountId) {
        if (userRecord == null) {
            return;
        }
        new ValidatedLoginTask(activity, ((GetCredentialsIntent)intentData).getGameId(),
                ((GetCredentialsIntent)intentData).getUserType(),
                ((GetCredentialsIntent)intentData).createRequest(),
                authToken, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp resp) {

            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {

            }
        }).setCode(userRecord.code).setAlias(accountId).execute();
    }

    /**
     * Statuses: 7 when MobileAuth is not authenticated; 5 when the authenticated account is null
     * or has a different id. Otherwise the account is set again and the answer comes back
     * asynchronously: 0 with true when the returned id matches, 5 when it does not, and 6 when the
     * account is removed or an error is reported.
     */
    public static void checkAuthValid(final String accountId, final CheckAuthValidCallback origCallback) {
        if (MobileAuth.getInstance().isAuthenticated()) {
            BlzAccount account = MobileAuth.getInstance().getAuthenticatedAccount();
            if (account == null || !TextUtils.equals(account.getAccountId(), accountId)) { // check accountId
                Logger2.d("[BattleNet] isAuthValid: not consistent 1");
                origCallback.isAuthValid(5, false);
                return;
            }
            MobileAuth.getInstance().setAuthenticatedAccount(account.getAccountId(), new OnAuthenticatedAccountSetListener() {
                @Override
                public void onAuthenticatedAccountSet(BlzAccount blzAccount) {
                    Logger2.d("[BattleNet] onAuthenticatedAccountSet: " + blzAccount.toString());
                    if (TextUtils.equals(blzAccount.getAccountId(), accountId)) {
                        origCallback.isAuthValid(0, true);
                    } else {
                        Logger2.d("[BattleNet] isAuthValid: not consistent 2");
                        origCallback.isAuthValid(5, false);
                    }
                }

                @Override
                public void onAuthenticatedAccountRemoved() {
                    Logger2.d("[BattleNet] onAuthenticatedAccountRemoved");
                    origCallback.isAuthValid(6, false);
                }

                @Override
                public void onError(BlzMobileAuthError blzMobileAuthError) {
                    Logger2.d("[BattleNet] onError: " + blzMobileAuthError.getCode()
                            + " " + blzMobileAuthError.getMessage());
                    origCallback.isAuthValid(6, false);
                }
            });
        } else {
            Logger2.d("[BattleNet] isAuthValid: not authenticate");
            origCallback.isAuthValid(7, false);
        }
    }

    /**
     * The token is saved and the login task started before success is reported, and the activity
     * finishes last.
     */
    private void  finishWithAccount(BlzAccount account) {
        saveAccessToken(account);
        exchangeTokenForSession(account.getAuthToken(), account.getAccountId());

        HashMap<String, String> callbackArgs = new HashMap<>();
        callbackArgs.put("accountId", account.getAccountId());
        callbackArgs.put("authToken", account.getAuthToken());
        callbackArgs.put("regionId", account.getRegionId());
        // The environment type is passed as its getValue() string, while the other values are the
        // account's getters as returned.
        callbackArgs.put("environmentType", account.getEnvironmentType().getValue());
        callbackArgs.put("version", account.getVersion());
        callbackArgs.put("accountName", account.getAccountName());
        callbackArgs.put("battleTag", account.getBattleTag());
        callbackArgs.put("bnetGuestID", account.getBnetGuestId());
        callbackArgs.put("displayName", account.getDisplayName());
        ((GetCredentialsIntent)intentData).credentialsCallback.onSuccess(callbackArgs);
        activity.finish();
    }

    private void  finishWithError(GetCredentialsErrCode err) {
        ((GetCredentialsIntent)intentData).credentialsCallback.onFail(err);
        activity.finish();
    }

    /**
     * Results that the CallbackManager consumes stop there. The others go straight to
     * dispatchResult, skipping the base onActivityResult routing by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 activityResult) {
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.dispatchResult(activityResult);
        }
    }
}
