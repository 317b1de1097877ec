/*
 * Drives the SDK login page. onCreate checks the intent, prepares storage and a cloned login
 * config, and shows a LoginContentView whose callbacks go through LoginViewListener. Account
 * picks, error codes and sub-pages start tasks or other activities, and their results come back
 * through resultListener or dispatchResult. These either finish the page, reload the view or show
 * a toast. When the config forces a platform choice, handleLoginRequest holds the login and its
 * account record until the platform page answers. finishWithResult delivers a result and ends the
 * SDK session.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login.LoginTypeUtils;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.common.ParamEncoder;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginEntrance.PresentPages;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountRecordHelper;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.view.content.login.LoginCallback;
import com.netease.mpay.view.content.login.LoginContentView;
import com.netease.mpay.view.content.login.LoginParams;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.ViewUtils;

public class LoginPresenter extends BaseLoginActivity2<ActionIntent> {

    public LoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Null until showLoginView first builds it; onConfigurationChanged, dispatchResult and
     * handleBackPressed test it for null first.
     */
    LoginContentView loginView;
    /**
     * Set in onCreate once the intent has a callback and a game id; the helpers and callbacks
     * below read it without a null check.
     */
    StorageManager2 storage;
    /**
     * Account preferences read once in onCreate; they supply channelFlag, logoutOnSwitch,
     * encodeKey and the banner.
     */
    AccountInfo settings;
    /**
     * Read again from storage on every showLoginView; LoginViewListener removes entries from it
     * when the user deletes an account.
     */
    AccountList accountList;

    private AccountRecord currentAccount;
    /**
     * Pages of login entrances built from the config; onCreate cancels the page when the first
     * page has no entrances.
     */
    private PresentPages serviceItems;
    /**
     * Whether the activity was landscape when the view was last built, so onConfigurationChanged
     * can tell whether the orientation really changed.
     */
    private boolean isTablet = false;

    /**
     * A clone of the loaded config that carries this game's encoded params; it stays null until
     * onCreate gets past its cancel checks.
     */
    LoginConfigResponse loginConfig;
    /**
     * Passed to OnePassLoginTask; it is set from the one-pass extra in the intent or from the
     * prefetch result.
     */
    boolean rememberAccount = false;

    /** The login that waits for its platform choice, and its account, removed meanwhile. */
    private LoginResult2 heldLogin;
    private AccountRecord heldAccount;

    /**
     * Receives the results of logins started by loginWithAccount and handleErrorCode: a
     * ReasonActivityResult only shows its reason, and any other result goes to onActivityResult.
     */
    private final ServiceLocator.ActivityResultCallback resultListener = new ServiceLocator.ActivityResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
            if (result instanceof ReasonActivityResult) {
                toast(((ReasonActivityResult) result).reason);
            } else {
                onActivityResult(requestCode, resultCode, data, result);
            }
        }
    };

    /**
     * Non-forced reload: showLoginView always builds and shows a new LoginContentView, unless
     * isViewAlive makes it return early.
     */
    private void reloadLoginView() {
        showLoginView(false);
    }

    /**
     * Package-visible for AccountErrorCallback; it reuses the existing view when there is one.
     */
    final void forceReloadLoginView() {
        showLoginView(true);
    }

    private final LoginCallback viewListener = new LoginViewListener(this);

    /**
     * Passes the result to the intent's finishAuth, then ends the SDK session; only the two cancel
     * types are traced as login done with 1.
     */
    void finishWithResult(ActivityResult2 result) {
        intentData.finishAuth(activity, result);
        SdkContext.getInstance().endSession();
        if (result instanceof CancelActivityResult ||
                result instanceof CancelIntent) {
            ClientLogTracker.traceLoginDone(1);
        }
    }

    /**
     * Reads the account list, the current account, the stored hint and the login flags from
     * storage on each call, so a reload reflects records removed since the last build.
     */
    private void showLoginView(boolean force) {
        // Whether forced or not, nothing happens while isViewAlive reports true.
        if (isViewAlive()) {
            return;
        }
        accountList = storage.getAccountStore().getAccountList();
        currentAccount = storage.getAccountStore().getAccount(intentData.getUserType());
        // The orientation is captured here so that onConfigurationChanged compares against the
        // layout that was actually built.
        isTablet = ViewUtils.isLandscape(activity);
        AccountInfo accountInfo = storage.getPrefStore().getAccountInfo();
        String userHint = accountInfo.userHint;
        int loginFlags = accountInfo.loginFlags;

        // The mobile page lists the mobile (7) accounts, the mobile2 page the type-14 ones; the
        // user hint is the stored one; the rule box starts unchecked.
        LoginParams params = new LoginParams(serviceItems, loginConfig.getOptions(7).getAccountList(),
                loginConfig.getOptions(14).getAccountList(),
                userHint, false, loginConfig.getOptions(1).getBindTips(activity),
                settings.channelFlag, loginConfig.mode, loginFlags);
        // The one-pass extra is applied only with a non-empty token, a non-empty operator id and a
        // stored protocol for that operator; only then does its agreed flag become
        // rememberAccount.
        if (intentData.extraOnePass != null &&
                !TextUtils.isEmpty(intentData.extraOnePass.token) &&
                !TextUtils.isEmpty(intentData.extraOnePass.operatorId)) {
            CommonConfig.ProtocolInfo info = new GlobalConfigStore(activity).getCommonConfig().getOnePassProtocol(intentData.extraOnePass.operatorId);
            if (info != null) {
                rememberAccount = intentData.extraOnePass.agreed;
                params.setOneKeyToken(intentData.extraOnePass.token, info.title, info.url);
            }
        }
        // A forced reload with an existing view refills that view and shows its user login page;
        // without a view it falls through and creates one.
        if (force) {
            if (loginView != null) {
                loginView.setData(params);
                loginView.showUserLoginPage();
                return;
            }
        }
        loginView = new LoginContentView(activity, params, viewListener, createBanner(settings));
        loginView.show();
    }

    @Override
    protected ActionIntent parseIntentData(Intent intent) {
        return new ActionIntent(intent);
    }


    @Override
    public boolean handleBackPressed() {
        if (loginView != null && loginView.isLoginPending()) {
            loginView.onBackPressed();
        } else {
            finishWithResult(new CancelActivityResult());
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog slot is told only when there is a callback to deliver to, and this happens
        // before super.onDestroy.
        if (intentData.callback != null) {
            // The page is showing with its callback: its registry entry is no longer needed.
            if (ServiceLocator.getInstance().dialogSlotF != null) {
                ServiceLocator.getInstance().dialogSlotF.remove(intentData.callbackId);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback to deliver to, or without a game id, the page cancels before any
        // storage or config is created.
        if (intentData.callback == null ||
                intentData.getGameId() == null) {
            new CancelActivityResult().finishActivity(activity);
            return;
        }
        storage = new StorageManager2(activity, intentData.getGameId());
        settings = storage.getPrefStore().getAccountInfo();
        // Switching accounts first removes the current user's stored record and reports the
        // logout. With logoutOnSwitch set the flow stops there with a cancel; otherwise the login
        // page opens so another account can be chosen.
        if (ActionIntent.Action2.SWITCH_ACCOUNT == intentData.action) {
            AccountRecord currentAccount = LoginContext.getInstance().getUserByToken(intentData.getUserType());
            if (currentAccount != null && !TextUtils.isEmpty(currentAccount.userId)) {
                storage.getAccountStore().removeAccount(currentAccount.userId, intentData.getUserType());
                if (intentData.callback != null) {
                    if (settings.logoutOnSwitch) {
                        intentData.callback.onLogout(currentAccount.userId, true);
                        new CancelActivityResult().finishActivity(activity);
                        return;
                    } else {
                        intentData.callback.onLogout(currentAccount.userId, false);
                    }
                }
            }
        }
        // encodedParams below is applied to the clone, not to the loaded
        // object.
        loginConfig = LoginConfigResponse.load(activity, intentData.getGameId()).clone();
        // Every later read of loginConfig in this presenter and its callbacks sees these encoded
        // params.
        loginConfig.encodedParams = ParamEncoder.encode(settings.encodeKey);
        serviceItems = loginConfig.buildPresentPages(activity);
        // A null or empty page list, or a first page that is null or has no entrances, leaves
        // nothing to show, so the page is cancelled instead of built.
        if (isServiceListEmpty(serviceItems)) {
            new CancelActivityResult().finishActivity(activity);
            return;
        }
        // First build of the view; loginView is null until this point.
        reloadLoginView();

        if (!TextUtils.isEmpty(intentData.reason)) {
            toast(intentData.reason);
        }
        SdkContext.getInstance().setSceneRoleBindLogin();
    }


    /**
     * Only the first page is inspected; entrances on later pages do not make the list count as
     * non-empty.
     */
    private static boolean isServiceListEmpty(PresentPages services) {
        return services.pages == null || services.pages.isEmpty() ||
                services.pages.get(0) == null || services.pages.get(0).entrances.isEmpty();
    }

    /**
     * Picks one of four routes. A stored token starts an auto-login check. A valid record of a
     * supported channel without a token asks the user to log in by mobile and refreshes the login
     * types. An enabled entrance restarts that login type's own flow, carrying the reason.
     * Anything else, including a null account, only shows a toast.
     */
    final void loginWithAccount(AccountRecord account, String reason) {
        if (account != null && account.token != null) {
            startAccountVerify(account);
        } else if (account != null && AccountRecordHelper.isAccountValid(account) && ChannelType.isSupportedChannel(account.loginType)) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.refreshLoginType();
        } else if (account != null && loginConfig != null &&
                loginConfig.isEntranceEnabled(activity, account.loginType)) {
            ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(account.loginType, false, !TextUtils.isEmpty(account.token)).applyAccount(account).setExtraParam(reason);
            ServiceLocator.getInstance().startLogin(activity, intentData.withoutCallback(), params, 6, resultListener);
        } else {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    void handleErrorCode(int code) {
        // 10001 opens the second page of more login channels
        if (10001 == code) {
            loginView.showMoreChannelSecondPage();
        } else {
            // Any code other than 10001 becomes the LoginParams for the service locator's login
            // flow, whose result returns through resultListener.
            ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(code);
            ServiceLocator.getInstance().startLogin(activity, intentData.withoutCallback(), params, 6, resultListener);
        }
    }


    /**
     * The SwitchLoginCallback keeps this presenter and the record: a success goes through
     * handleLoginResponse, and a failure goes through AccountErrorCallback.
     */
    private void startAccountVerify(AccountRecord accountRecord) {
        SwitchLoginCallback callback = new SwitchLoginCallback(this, accountRecord);
        new AutoLoginTask(activity,
                intentData.getGameId(),
                intentData.getUserType(),
                accountRecord,
                true,
                callback,
                AutoLoginTask.createCallback(activity, intentData.getCommonData(), null, 12)).execute();
    }


    @Override
    protected void dispatchResult(ActivityResult2 result) {
        // The platform choice answers with the chosen platform: the held login goes on with it, and its account
        // is saved back with it. A choice left without one drops the held login.
        if (result instanceof LoginResult2 && heldLogin != null) {
            heldLogin.platform = heldAccount.platform = ((LoginResult2) result).platform;
            storage.getAccountStore().saveAccount(heldAccount, intentData.getUserType(), true);
            result = heldLogin;
        }
        // Cleared on every result, so a later, unrelated result never resumes a held login.
        heldLogin = null;
        if (result instanceof LoginResult2) {
            handleLoginRequest((LoginResult2) result);
        } else if (result instanceof CancelIntent) {
            finishWithResult(result);
        } else if (result instanceof ReasonActivityResult) {
            ReasonActivityResult reasonResult = (ReasonActivityResult) result;
            // With reLogin set, the view is rebuilt before the content is made visible again.
            if (reasonResult.reLogin) {
                reloadLoginView();
            }
            setContentVisibility(View.VISIBLE);
            toast(reasonResult.reason);
        } else {
            // Any other result, such as a plain return from a sub-page, only shows the content
            // again, building the view first if none exists.
            if (loginView == null) {
                reloadLoginView();
            }
            setContentVisibility(View.VISIBLE);
        }
    }

    private void handleLoginRequest(LoginResult2 result) {
        // Offline, or with an external account, the result is delivered at once and no platform
        // handling happens.
        if (!ConnectionChecker.isConnected() || LoginTypeUtils.isExternalAccount(result.loginChannel)) {
            finishWithResult(result);
            return;
        }
        // With a forced platform, the result and the current account both get that platform and
        // the account is saved before the page finishes; with no current account only the finish
        // happens.
        if (ServerConfig.ForcedPlatform.isForceEnabled()) {
            AccountRecord currentAccount = LoginContext.getInstance().getUserByToken(intentData.getUserType());
            if (currentAccount != null) {
                result.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                currentAccount.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                storage.getAccountStore().saveAccount(currentAccount, intentData.getUserType(), true);
            }
            finishWithResult(result);
            return;
        }
        // Only forceSelectPlatform true, guestBind false and platform -1 together fall through to
        // the picker; for example, a result that already has platform 3 finishes here.
        if (!loginConfig.forceSelectPlatform || intentData.guestBind || -1 != result.platform) {
            finishWithResult(result);
            return;
        }

        // The stored record is removed before the platform picker opens; the login and the record wait for its
        // answer.
        heldLogin = result;
        // The record is fetched before its removal so that dispatchResult can save it again with
        // the chosen platform.
        heldAccount = storage.getAccountStore().getAccount(result.uid);
        storage.getAccountStore().removeAccount(result.uid, intentData.getUserType());
        openSelectPlatform();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No view has been built yet, so there is nothing to rebuild.
        if (loginView == null) {
            return;
        }
        // The view is rebuilt only when the new configuration differs from the orientation
        // recorded in isTablet.
        if (ViewUtils.isOrientationChanged(isTablet, newConfig)) {
            reloadLoginView();
        }
    }
}
