/*
 * Shows an account picker built from the stored account list, with excluded login types removed,
 * and logs the chosen account in. An account with a token goes through an auto-login task; one
 * without goes through a full login started by ServiceLocator. The fields userAccounts and
 * currentUser are shared state: reloadUserList refreshes them, and the view and task callbacks
 * read them. Task errors go to ServiceLocator first, then to local handling, and every successful
 * login ends in authCallback and then the subclass's onUserLoggedIn. Subclasses supply the request
 * params, retry, scene and click handling, and may turn on quick login or exclude login types.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.ScanCodeLogin;
import com.netease.mpay.widget.Alerter2;

import java.util.Iterator;
import java.util.List;

public abstract class BaseLoginActivity extends BaseLoginActivity2 {
    /**
     * Store contents after exclusions; the list is replaced on each reload and its accounts are
     * pruned in place.
     */
    protected AccountList userAccounts;
    /**
     * Selected account, or null; it can point at a record from an older list until the next reload
     * re-finds it by name.
     */
    protected AccountRecord currentUser;
    /**
     * Replaced in onCreate by the settings from LoginContext; this default only covers use before
     * then.
     */
    protected AccountInfo loginConfig = new AccountInfo();
    protected Alerter2 dialog;
    protected Resources resources;

    /**
     * Shared by every login path here, so all successes end in onUserLoggedIn.
     */
    private final AuthenticationCallback authCallback = new BaseAuthenticationCallback() {
        @Override
        public void onLoginSuccess(final User user) {
            // Re-read because the login may have added or changed the stored account; currentUser
            // becomes null if no record matches the returned type and token.
            userAccounts = LoginContext.getInstance().getUserStore().getAccountList();
            currentUser = findUserByTypeAndToken(user.type, user.token);
            onUserLoggedIn(user);
        }
    };

    private class LoginTaskListener implements BaseLoginTask.LoginResultCallback {

        @Override
        public void onComplete(final LoginResp data) {
            // Attaches authCallback to the intent, so a successful response reaches onLoginSuccess
            // through ServiceLocator.
            ServiceLocator.getInstance().handleLoginResponse(activity, ((AuthIntent) intentData).withCallback(authCallback), data, null, null, null);
        }

        @Override
        public void onError(final TaskCallback.TaskError reason, final String message) {
            if (currentUser != null) {
                // Updates the stored account for the current user name before the error is
                // dispatched, so any reload below sees that change.
                LoginContext.getInstance().getUserStore().updateAccount(currentUser.userName, ((AuthIntent) intentData).getUserType());
            }

            // Local handling runs only from the DoneCallback, after ServiceLocator has finished
            // its own handling of the error.
            ServiceLocator.getInstance().handleTaskError(activity, ((AuthIntent) intentData).withCallback(authCallback), reason, currentUser, null, null, new ServiceLocator.DoneCallback() {
                @Override
                public void onDone() {
                    handleTaskError(reason, message);
                }
            });
        }

        /**
         * ERR_LOGOUT and ERR_ACCOUNT_IN_DELETION share one branch. With auto-login on, both show
         * the expired dialog. Without it, deletion toasts and reselects, and logout drops the
         * token and retries with a full login. ERR_ACCOUNT_HAS_BEEN_DELETED toasts and redraws
         * with no selection; any other error only toasts.
         */
        private void handleTaskError(TaskCallback.TaskError reason, final String message) {
            boolean loginStateExpired = TaskCallback.TaskError.ERR_LOGOUT == reason;
            boolean isCancelled = TaskCallback.TaskError.ERR_ACCOUNT_IN_DELETION == reason;

            if (loginStateExpired || isCancelled) {
                if (isAutoLoginEnabled()) {
                    showExpiredDialog();
                } else if (isCancelled) {
                    showErrorAndReselect(message);
                } else {
                    // The token is cleared first so that a later pick of this account in the view
                    // goes to loginWithUser, not to another auto-login task.
                    clearCurrentUserToken();
                    loginWithUser(currentUser);
                }
            } else if (TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED == reason) {
                showErrorAndRefresh(message);
            } else {
                dialog.showToast(message);
            }
        }

        private void showErrorAndRefresh(String message) {
            dialog.showToast(message);
            // With currentUser null, showAccountView reloads with no name to keep, so selectUser
            // falls back to lastUserName or the first account.
            clearCurrentUser();
            showAccountView();
        }

        private void showErrorAndReselect(String message) {
            dialog.showToast(message);
            // The name is kept because the reload builds new record objects, so the old reference
            // can't be matched by identity.
            AccountRecord oldUser = currentUser;
            String userName = null;
            if (oldUser != null) {
                userName = oldUser.userName;
            }

            reloadUserList(null);
            if (userName != null) {
                // If the name is gone, currentUser stays as selectUser set it.
                currentUser = findUserByName(userName);
            }
            showAccountView();
        }

        private void showExpiredDialog() {
            dialog.showMessage(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again),
                    PluginFacade.getText(activity, R.string.netease_mpay__i_know),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the dialog ends the activity with an empty reason.
                            new ReasonActivityResult("", true).finishActivity(activity);
                        }
                    }
            );
        }
    }

    private boolean isAutoLoginEnabled() {
        // supportsQuickLogin is false in this class, so auto-login stays off unless a subclass
        // overrides it and the config flag is also set.
        return supportsQuickLogin() && loginConfig.autoLoginFlag;
    }

    private void showAccountView() {
        if (isViewAlive()) {
            return;
        }

        // Reloaded on every call, so the view shows the current store contents with exclusions
        // applied and a selection made, keeping the current account while it is still listed.
        String selectedName = currentUser != null ? currentUser.userName : null;
        reloadUserList(null);
        // For example, if "a" is selected and still listed, its fresh record replaces the old one.
        // If "a" was excluded or removed, reloadUserList's own choice stands.
        AccountRecord selected = findUserByName(selectedName);
        if (selected != null) {
            currentUser = selected;
        }

        ScanCodeLogin.ScanCodeLoginCallback callback = new ScanCodeLogin.ScanCodeLoginCallback() {
            @Override
            public void onLoginClick() {
                // Starts a full login with request code 1; the result comes back through
                // authCallback.
                ServiceLocator.getInstance().startLoginWithAction(activity, ((AuthIntent) intentData).getCommonData(), getRequestParams(), null, null, authCallback, 1);
            }

            @Override
            public void onUserSelected(AccountRecord user) {
                currentUser = user;
                // Token accounts use the auto-login task, accounts without a token use
                // loginWithUser, and an empty list falls back to the full login flow.
                if (hasAccounts(userAccounts)) {
                    if (!TextUtils.isEmpty(currentUser.token)) {
                        new AutoLoginTask(activity, ((AuthIntent) intentData).getGameId(), ((AuthIntent) intentData).getUserType(), currentUser, true, new LoginTaskListener(), null).execute();
                    } else {
                        loginWithUser(currentUser);
                    }
                } else {
                    ServiceLocator.getInstance().startLoginWithAction(activity, ((AuthIntent) intentData).getCommonData(), getRequestParams(), null, null, authCallback, 1);
                }
            }

            @Override
            public void onAvatarLoaded(ImageView avatar, int loginType) {
                // Options are looked up per login type, so each row's avatar comes from its own
                // type's settings.
                LoginOptions options = LoginConfigResponse.load(activity, ((AuthIntent) intentData).getGameId()).getOptions(loginType);
                options.loadAvatar(activity, ((AuthIntent) intentData).getGameId(), avatar);
            }

            /** The close button retries the login. */
            @Override
            public void onClose() {
                retryLogin();
            }

            @Override
            public void onOtherClick(final View view) {
                BaseLoginActivity.this.onClickView(view);
            }

            // Back is handled the same as close.
            @Override
            public void onCancel() {
                onClose();
            }
        };

        // The auto-login flag is passed so the view is built with the same mode that the error
        // handling and loginWithUser use.
        new ScanCodeLogin(activity, new ScanCodeLogin.ScanCodeLoginData(currentUser, userAccounts, getScene(), isAutoLoginEnabled()), callback, createBanner(loginConfig)).show();
    }

    protected void showAccountPage() {
        showAccountView();
    }

    private void clearCurrentUser() {
        currentUser = null;
    }

    protected void clearCurrentUserToken() {
        if (currentUser != null) {
            currentUser.token = null;
        }
    }

    /**
     * Does nothing when the subclass gives no exclusions. Otherwise it removes, through the
     * iterator, the null records and any record whose loginType is in the list; for example,
     * excluding [3] drops every type-3 account.
     */
    private void removeExcludedUsers() {
        List excludedUsers = getExcludedUsers();
        if (null != excludedUsers && !excludedUsers.isEmpty()) {
            if (hasAccounts(userAccounts)) {
                Iterator<AccountRecord> it = userAccounts.accounts.iterator();
                while (it.hasNext()) {
                    AccountRecord record = it.next();
                    if (record == null || excludedUsers.contains(record.loginType)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Precedence is the explicit record, then the store's lastUserName, then the first account;
     * when the list is empty, currentUser is left unchanged.
     */
    private void selectUser(AccountRecord selectedUser) {
        if (selectedUser != null) {
            this.currentUser = selectedUser;
        } else if (hasAccounts(userAccounts)) {
            this.currentUser = findUserByName(userAccounts.lastUserName);
            if (this.currentUser == null && !userAccounts.accounts.isEmpty()) {
                this.currentUser = userAccounts.accounts.get(0);
            }
        }
    }

    private AccountRecord findUserByName(String userName) {
        // Returns null for an empty name or a missing list; otherwise the first record with an
        // equal userName wins.
        if (!TextUtils.isEmpty(userName) && userAccounts != null) {
            for (AccountRecord record : userAccounts.accounts) {
                if (TextUtils.equals(userName, record.userName)) {
                    return record;
                }
            }
        }

        return null;
    }

    protected void reloadUserList(AccountRecord selectedUser) {
        userAccounts = LoginContext.getInstance().getUserStore().getAccountList();
        // Exclusions are applied before selection, so selectUser never picks an excluded account.
        removeExcludedUsers();
        selectUser(selectedUser);
    }

    protected boolean supportsQuickLogin() {
        return false;
    }

    /**
     * Returns login-type values to drop from the list; null or empty keeps every account.
     */
    protected List getExcludedUsers() {
        return null;
    }

    public BaseLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources, settings and dialog are set up before the page is shown, since the view and
        // the error handlers use them.
        resources = activity.getResources();
        loginConfig = LoginContext.getInstance().getLoginSettings();
        dialog = new Alerter2(activity);

        showAccountPage();
    }

    public static boolean hasAccounts(final AccountList userAccounts) {
        // Assumes that a present list has a non-null accounts field; isAccountListValid checks
        // only that.
        return null != userAccounts && !userAccounts.accounts.isEmpty();
    }

    /** A list the account views can show: present, with an account list (possibly empty). */
    public static boolean isAccountListValid(final AccountList userAccounts) {
        return null != userAccounts && null != userAccounts.accounts;
    }

    protected abstract ActionIntent.Action2 getRequestParams();

    protected abstract void retryLogin();

    protected abstract String getScene();

    protected void onClickView(final View view) {

    }

    private AccountRecord findUserByTypeAndToken(int accountType, String token) {
        if (token != null && userAccounts != null) {
            for (AccountRecord record : userAccounts.accounts) {
                // Both the server login type and the token must match; a null token never matches.
                if (record.serverLoginType == accountType && TextUtils.equals(token, record.token)) {
                    return record;
                }
            }
        }

        return null;
    }

    protected abstract void onUserLoggedIn(User user);

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // The view is rebuilt so it is laid out for the new configuration.
        showAccountView();
    }

    protected void loginWithUser(final AccountRecord user) {
        // In auto-login mode there is no interactive login, so the activity ends with a no-user
        // reason instead.
        if (isAutoLoginEnabled()) {
            new ReasonActivityResult(PluginFacade.getText(activity, R.string.netease_mpay__scancode_err_login_no_user)).finishActivity(activity);
            return;
        }

        // An expired account of login type 2 only shows a toast and does not start any login.
        if (user.loginType == 2 && user.isExpired()) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        LoginConfigResponse configResponse = LoginConfigResponse.load(activity, ((AuthIntent) intentData).getGameId());

        // Force-refresh applies only when mobile login is enabled or the account needs it; a full
        // login then starts with the expired-by-mobile message.
        if (configResponse.getOptions(user.loginType).forceRefresh && (loginConfig.mobileLoginEnabled || AccountUtils.needsMobileLogin(user))) {
            ServiceLocator.getInstance().startLoginWithAction(activity,
                    ((AuthIntent) intentData).getCommonData(),
                    getRequestParams(),
                    PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile),
                    null,
                    authCallback,
                    1);
            return;
        }

        // Builds login params from the account's own type and data. Request code 6 results are
        // routed back into this activity's onActivityResult.
        ServiceLocator.LoginParams rootParams = new ServiceLocator.LoginParams(user.loginType).applyAccount(user);
        ServiceLocator.getInstance().startLogin(
                activity,
                new AuthIntent(((AuthIntent) intentData).getCommonData(), authCallback, rootParams.userId, false),
                rootParams,
                6,
                new ServiceLocator.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
                        onActivityResult(requestCode, resultCode, data, result);
                    }
                });
    }

    @Override
    protected void dispatchResult(ActivityResult2 result) {
        // Cancellation retries, a reason result shows its reason as a toast, and other results are
        // ignored.
        if (result == null) {
            return;
        }

        if (result instanceof CancelIntent) {
            retryLogin();
        } else if (result instanceof ReasonActivityResult) {
            toast(((ReasonActivityResult) result).reason);
        }
    }
}
