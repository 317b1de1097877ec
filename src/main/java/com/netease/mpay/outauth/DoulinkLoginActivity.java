/*
 * Runs the Doulink authorization variant of the shared login flow. showAccountPage stops early
 * with code -1 when no Doulink SDK is present; otherwise it reads the uid and the account named
 * "login" from LoginContext. Once a user is logged in, the account, the oauthFinished flag and
 * extraJson go to ResumeLoginTask. Its result, like the back and close actions, ends in
 * finishWithResult with a code: 0 success, 3 when the response flag is false, -3 back, -4 close,
 * -5 missing input, or a converted task error.
 */
package com.netease.mpay.outauth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.deeplink.DoulinkLoginState;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.DoulinkAuthIntent;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.ResumeLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Doulink auth flow. Every exit goes through finishWithResult, which reports to doulinkCallback when one
 * is set.
 */
public class DoulinkLoginActivity extends BaseLoginActivity {
    /**
     * Starts false and is sent to ResumeLoginTask as the OAuth result. While it is true,
     * finishWithResult stops a failure right after scheduling the delayed post.
     */
    private boolean oauthFinished = false;
    /**
     * Sent as the token argument of ResumeLoginTask. It starts as an empty string, and a null
     * value stops onUserLoggedIn with code -5.
     */
    private String extraJson = "";
    private String uid = "";
    private AccountRecord ticket = null;

    public DoulinkLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected ActionIntent.Action2 getRequestParams() {
        return ActionIntent.Action2.DOULINK_AUTH_OTHER_LOGIN;
    }

    @Override
    protected DoulinkAuthIntent parseIntentData(Intent intent) {
        return new DoulinkAuthIntent(intent);
    }

    @Override
    public void retryLogin() {
        finishWithResult(true, -4, "close clicked");
    }

    @Override
    protected String getScene() {
        return PluginFacade.getText(activity, R.string.netease_mpay__choose_doulink_auth_account);
    }

    @Override
    protected void showAccountPage() {
        if (!ChannelSupport.hasDoulinkSdk()) {
            finishWithResult(true, -1, "not support");
            return;
        }

        // The uid and the "login" account are read only after SDK support is confirmed; this
        // override shows no page itself.
        uid = LoginContext.getInstance().getLoginInfo().uid;
        ticket = LoginContext.getInstance().getUserByName("login");
    }

    @Override
    public boolean handleBackPressed() {
        // Back is treated as a manual cancel, and returning true reports the press as consumed.
        finishWithResult(true, -3, "back clicked");
        return true;
    }

    /**
     * Waits 500 ms on the main looper, or 1000 ms while DoulinkLoginState has a pending call. The
     * posted task is empty, so the delay does not hold back the callback or finishAuth that follow
     * in finishWithResult.
     */
    private void postDelayedFinish(final boolean success) {
        long postDelayed = 500L;
        if (DoulinkLoginState.getInstance().hasPendingCall()) {
            postDelayed = 1000L;
        }

        long delayMillis = postDelayed;
        Logger2.d("DoulinkAuth: handleOAuthResult delayMillis: " + delayMillis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // nothing left to do once the delay has passed
            }
        }, delayMillis);

    }

    private void requestDouyinAuth(AccountRecord account, boolean oauthResult, String dyXgameToken) {
        // Sends the account's userId with the OAuth flag and token. A response flag of false maps
        // to code 3. True maps to code 0 through the manual-cancel path, so the callback receives
        // onSuccess.
        new ResumeLoginTask(activity, ((DoulinkAuthIntent) intentData).getGameId(), ((DoulinkAuthIntent) intentData).getUserType(), account.userId, oauthResult, dyXgameToken, new TaskCallback<FlagResp>() {
            @Override
            public void onSuccess(FlagResp data) {
                Logger2.d("DoulinkAuth: douyinGameAuth onSuccess: " + data.success);
                if (!data.success) {
                    finishWithResult(false, 3, "unknown error");
                    return;
                }

                finishWithResult(true, 0, "success");
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                Logger2.d("DoulinkAuth: douyinGameAuth onFailure: " + error + ", " + message);
                dialog.showToast(message);

                // The toast shows the server message, then the task error is converted into an
                // MpayApi error code for the failure report.
                int code = MpayApi.ErrorCode.convertErrCode(error);
                finishWithResult(false, code, message);
            }
        }).execute();
    }

    @Override
    protected void onUserLoggedIn(User user) {
        if (currentUser == null) {
            finishWithResult(false, -5,
                    PluginFacade.getText(activity, R.string.netease_mpay__err_auth_login_no_user));
            return;
        }

        // Runs after the user check, so a missing user is reported before a null extraJson; both
        // use code -5.
        if (null == extraJson) {
            finishWithResult(false, -5, "extraJson is null");
            return;
        }

        requestDouyinAuth(currentUser, oauthFinished, extraJson);
    }

    /**
     * isManualCancel chooses the callback: true reports onSuccess with doulinkAuthData whatever
     * the code is, and false reports onFailure with code and msg. Example: finishWithResult(false,
     * 3, "unknown error") with oauthFinished false schedules the delayed post, calls onFailure(3,
     * "unknown error") if a callback is set, then finishes with a CancelIntent.
     */
    private void finishWithResult(boolean isManualCancel, int code, String msg) {
        Logger2.d("DoulinkAuth: retFinish: " + oauthFinished + ", " + isManualCancel + ", " + code + ", " + msg);
        if (isManualCancel) {
            postDelayedFinish(true);
        } else {
            // A failure after oauthFinished only schedules the delayed post. It returns before
            // doulinkCallback is called and before finishAuth.
            if (oauthFinished) {
                postDelayedFinish(false);
                return;
            } else {
                postDelayedFinish(false);
            }
        }

        DoulinkAuthIntent data = (DoulinkAuthIntent) intentData;
        // If doulinkCallback is null, only finishAuth runs.
        if (null != data.doulinkCallback) {
            if (isManualCancel) {
                data.doulinkCallback.onSuccess(data.doulinkAuthData);
            } else {
                data.doulinkCallback.onFailure(code, msg);
            }
        }

        ((DoulinkAuthIntent) intentData).finishAuth(activity, new CancelIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
