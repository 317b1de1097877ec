/*
 * Runs the user-ticket variant of the shared login flow: it tells the base class which action and
 * intent type to use, and once a user is logged in it exchanges that saved account for a token
 * through SavedAccountLoginTask. A token ends the flow with a UserTicketActivityResult. Every task
 * error goes through ServiceLocator's error handling. After that, a logout error clears the stored
 * token and offers a retry dialog, while other errors only show a toast. Every exit calls
 * finishAuth on the UserTicketIntent held in intentData.
 */
package com.netease.mpay.outauth;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.intent.UserTicketActivityResult;
import com.netease.mpay.intent.UserTicketIntent;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.SavedAccountLoginTask;
import com.netease.mpay.task.core.TaskCallback;

import java.util.List;

public class CbgLoginActivity extends BaseLoginActivity {

    public CbgLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected ActionIntent.Action2 getRequestParams() {
        return ActionIntent.Action2.GET_USER_TICKET_OTHER_LOGIN;
    }

    @Override
    protected UserTicketIntent parseIntentData(Intent intent) {
        return new UserTicketIntent(intent);
    }

    /**
     * Ends the flow with a cancel result instead of starting another login attempt.
     */
    @Override
    public void retryLogin() {
        ((UserTicketIntent) intentData).finishAuth(activity, new CancelActivityResult());
    }

    @Override
    protected String getScene() {
        return PluginFacade.getText(activity, R.string.netease_mpay__choose_cbg_login_account);
    }

    /**
     * Checks the inherited currentUser, not the user argument. With no current user the flow ends
     * with a reason result carrying the no-user message, so loginWithTicket never runs with a null
     * account.
     */
    @Override
    protected void onUserLoggedIn(User user) {
        if (currentUser == null) {
            ((UserTicketIntent) intentData).finishAuth(activity,
                    new ReasonActivityResult(PluginFacade.getText(activity, R.string.netease_mpay__err_auth_login_no_user)));
            return;
        }

        loginWithTicket(currentUser);
    }

    @Override
    protected List getExcludedUsers() {
        return ServerConfig.sUserTicketExcludedTypes;
    }

    /**
     * Called for every task error, not only logouts, and the work in onDone runs after
     * ServiceLocator has handled the error. For ERR_LOGOUT the current user's token is cleared
     * before the retry dialog appears.
     */
    private void handleLogoutFailure(final TaskCallback.TaskError error, final String message) {
        ServiceLocator.getInstance().handleTaskError(activity, (UserTicketIntent) intentData, error, currentUser, null, Integer.valueOf(6), new ServiceLocator.DoneCallback() {
            @Override
            public void onDone() {
                if (TaskCallback.TaskError.ERR_LOGOUT == error) {
                    clearCurrentUserToken();
                    showRetryDialog(message);
                } else {
                    dialog.showToast(message);
                }
            }
        });
    }

    /**
     * The game id and user type come from the UserTicketIntent built by parseIntentData. The task
     * starts at once through execute, and its two callbacks are the only way this login attempt
     * ends.
     */
    private void loginWithTicket(final AccountRecord account) {
        new SavedAccountLoginTask(activity, ((UserTicketIntent) intentData).getGameId(), ((UserTicketIntent) intentData).getUserType(), account, new TaskCallback<TokenResp>() {
            @Override
            public void onSuccess(TokenResp data) {
                Logger2.d("CBGLoginActivity onSuccess: " + data.token);
                ((UserTicketIntent) intentData).finishAuth(activity, new UserTicketActivityResult(data.token));
            }

            @Override
            public void onError(TaskError error, String message) {
                handleLogoutFailure(error, message);
            }
        }).execute();
    }

    /**
     * OK runs loginWithUser again with currentUser; Cancel ends the flow with a CancelIntent.
     */
    protected void showRetryDialog(String message) {
        dialog.createDialog(message,
                PluginFacade.getText(activity, R.string.netease_mpay__ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithUser(currentUser);
                    }
                },
                PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UserTicketIntent) intentData).finishAuth(activity, new CancelIntent());
                    }
                },
                false);
    }
}
