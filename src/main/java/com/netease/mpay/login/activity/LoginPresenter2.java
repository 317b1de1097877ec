/*
 * Drives the login page. onCreate checks the intent, loads stored settings and the server login
 * configuration, builds the list of pages and shows the view. refreshLogin rebuilds the view model
 * and tries one-key, direct and automatic logins before showing a view. Inner helpers start
 * channel logins whose task callbacks report back through dispatchIntent. Results from sub pages
 * arrive in dispatchResult, which sends login results through a platform check before finishing.
 * onCreate must set accountStorage and serverResponseCache before any refresh reads them, and
 * intentData is always used as an ActionIntent.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.douyin.DouYinMiniProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.deeplink.DaShenLoginState;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.intent.PlainNoticeIntent;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.LoginModeMgr;
import com.netease.mpay.login.LoginTypeUtils;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.server.common.ParamEncoder;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.consts.ChannelType;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.AccountList;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.task.MigrateTicketLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.login.LoginContentView;
import com.netease.mpay.view.content.login.LoginParams;
import com.netease.mpay.view.content.login.LoginCallback;
import com.netease.mpay.view.content.login.TokenListener;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.LocalBroadcastHelper;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.dialog.CloseAlertDialogV2;
import com.netease.mpay.widget.net.NetworkUtils;

public class LoginPresenter2 extends BaseLoginActivity2 {
    /**
     * Stored account settings, read from the pref store in onCreate. They supply the channel flag,
     * login flags, banner, raw params and the logout and mobile preferences.
     */
    private AccountInfo loginConfig = new AccountInfo();
    /**
     * Reloaded from storage on each refresh. LoginViewCallback.onAccountRemoved removes entries
     * from it directly.
     */
    AccountList accountList = new AccountList();
    /**
     * The game's login configuration, loaded in initAccountResponse. Ticket and scan-code actions
     * get a filtered clone. Options are looked up in it by login type.
     */
    LoginConfigResponse serverResponseCache = new LoginConfigResponse();

    /**
     * The pages the view may present, built from serverResponseCache in onCreate. The placeholder
     * is not single-page. An empty result ends the page before any view is made.
     */
    private LoginEntrance.PresentPages loginTypeResponse = new LoginEntrance.PresentPages(false);

    /**
     * Whether the last refresh ran in landscape. onConfigurationChanged rebuilds the view only
     * when the new orientation differs.
     */
    private boolean isCompact = false;
    /**
     * One-pass agreement state, set from the intent's extra or from a mobile prefetch, and sent
     * with OnePassLoginTask.
     */
    boolean agreePrivacy = false;

    /**
     * Passed into each MigrateLoginTask. Auto-started cloud and mini logins and agreeing to the
     * service rule set it true. LoginViewCallback.setPrivacyChecked sets it to the checkbox state.
     */
    boolean hasDouYinLogin = false;

    private final LoginTypeChecker loginTypeChecker = new LoginTypeChecker();

    /**
     * Classifies the incoming intent by comparing its action by identity with the
     * ActionIntent.Action2 constants.
     */
    private class LoginTypeChecker {

        private boolean isGetUserTicketLogin() {
            return ActionIntent.Action2.GET_USER_TICKET_OTHER_LOGIN == ((ActionIntent) intentData).action;
        }

        /**
         * True for the scan-code, user-ticket and link-auth other-login actions. These actions
         * skip direct login and account filling.
         */
        private boolean isOtherLogin() {
            return ActionIntent.Action2.SCAN_CODE_OTHER_LOGIN == ((ActionIntent) intentData).action ||
                    ActionIntent.Action2.GET_USER_TICKET_OTHER_LOGIN == ((ActionIntent) intentData).action
                    || ActionIntent.Action2.DOULINK_AUTH_OTHER_LOGIN == ((ActionIntent) intentData).action;
        }

        private boolean isScanCodeLogin() {
            return ActionIntent.Action2.SCAN_CODE_OTHER_LOGIN == ((ActionIntent) intentData).action;
        }

        private boolean isSwitchAccountLogin() {
            return ActionIntent.Action2.SWITCH_ACCOUNT == ((ActionIntent) intentData).action;
        }
    }

    /**
     * Starts a login without user input when the default page is an SDK channel. It then takes
     * over results so that failures finish the page instead of staying on it.
     */
    class DirectLoginHelper {

        /**
         * Set only by loginDirectly, with true. While set, interceptIntent consumes non-login
         * results.
         */
        private boolean active = false;

        private DirectLoginHelper() {
        }

        /**
         * threeLongClick (true from LoginViewCallback.isActive) skips the empty-list condition.
         * Otherwise a direct login is tried only when the view model reports no saved accounts.
         * Returns true when a direct entrance was found and its login attempted, whether or not it
         * started.
         */
        final boolean tryDirectLogin(boolean threeLongClick) {
            if (threeLongClick || (loginViewModel != null && loginViewModel.isAccountListEmpty())) {
                LoginEntrance direct = findDirectEntrance();
                if (direct != null) {
                    loginDirectly(direct.type);
                    return true;
                }
            }

            return false;
        }

        /**
         * Mirrors the flag into SdkContext, where other SDK code can read it.
         */
        private void setActive(boolean value) {
            active = value;
            SdkContext.getInstance().setDirectLogin(active);
        }

        /**
         * The flag is set before the failure result is dispatched. dispatchResult then finds
         * active in interceptIntent and finishes the page with that reason instead of only
         * toasting it, unless the reason asks for a re-login.
         */
        private void loginDirectly(int type) {
            boolean bStarted = handleActionCode(type);
            setActive(true);
            if (!bStarted) {
                dispatchResult(new ReasonActivityResult("directLogin fail"));
            }
        }

        /**
         * Returns null when the channel flag is closed, the pages are single-page, there is no
         * default page, or the default is not an SDK channel. Only an SDK-channel default is
         * returned.
         */
        private LoginEntrance findDirectEntrance() {
            if (!LoginTypeUtil.ServerFlagChecker.isOpen(loginConfig.channelFlag)) {
                return null;
            }

            if (loginTypeResponse.singlePage) {
                return null;
            } else {
                LoginEntrance defaultPage = loginTypeResponse.pickDefault();
                if (defaultPage != null && ChannelType.isSdkChannel(defaultPage.type)) {
                    return defaultPage;
                }
            }

            return null;
        }

        /**
         * When active, a view showing its user login page drops the result, and otherwise the
         * result finishes the page. Returns false when inactive so that dispatchResult carries on.
         */
        private boolean interceptIntent(ActivityResult2 intentResult) {
            if (active) {
                if (loginView != null && loginView.isWithUserLogin()) {
                    return true;
                }
                dispatchIntent(intentResult);
                return true;
            }
            return false;
        }
    }

    /**
     * Indices 10001, 30 and 31 are handled on this page; every other index is a page for
     * ServiceLocator. Returns whether something started, and the local cases always report true.
     */
    boolean handleActionCode(int pageIndex) {
        if (10001 == pageIndex) {
            loginView.showMoreChannelSecondPage();
            return true;
        } else if (30 == pageIndex) {
            douYinCloudLoginHelper.startDouYinCloudLogin();
            return true;
        } else if (31 == pageIndex) {
            douYinMiniLoginHelper.startDouYinMiniLogin();
            return true;
        } else {
            // Request code 6 and resultListener are shared with loginWithAccount, so results from
            // both come back through the same listener.
            ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(pageIndex);
            return ServiceLocator.getInstance().startLogin(activity, ((ActionIntent) intentData).withoutCallback(),
                    params, 6, resultListener);
        }
    }

    /**
     * A reason result only shows a toast here and keeps the page open. Every other result goes on
     * to onActivityResult.
     */
    private final ServiceLocator.ActivityResultCallback resultListener = new ServiceLocator.ActivityResultCallback() {
        @Override
        public void onResult(int pageIndex, int requestCode, Intent data, ActivityResult2 intentResult) {
            if (intentResult instanceof ReasonActivityResult) {
                toast(((ReasonActivityResult) intentResult).reason);
            } else {
                LoginPresenter2.this.onActivityResult(pageIndex, requestCode, data, intentResult);
            }
        }
    };

    /**
     * Null until the first refreshLogin shows a view. Callers check it before use.
     */
    LoginContentView loginView;
    /**
     * Rebuilt by initLoginView on every refresh and handed to the view.
     */
    private LoginParams loginViewModel;

    /**
     * The stored account for the intent's user type as of the last refresh. isAccountChanged
     * compares it with storage at finish time.
     */
    private AccountRecord cachedAccount;
    /**
     * Created in onCreate for the intent's game id. It stays null if onCreate returned before that
     * point.
     */
    StorageManager2 accountStorage;

    final DirectLoginHelper directLoginHelper = new DirectLoginHelper();
    private final OneKeyLoginHelper oneKeyLoginHelper = new OneKeyLoginHelper();
    private final DouYinLogin douYinLoginHelper = new DouYinLogin();
    final DouYinCloudLogin douYinCloudLoginHelper = new DouYinCloudLogin();
    final DouYinMiniLogin douYinMiniLoginHelper = new DouYinMiniLogin();
    private final AutoLoginChecker autoLoginChecker = new AutoLoginChecker();

    /**
     * Handed to each new LoginContentView, so every view event goes through it.
     */
    private final LoginCallback viewListener = new LoginViewCallback(this);

    private class OneKeyLoginHelper {

        private boolean isOneKeySupported() {
            // In this mode initLoginView skips filling the account list.
            return LoginModeMgr.currentMode.isTypeOne();
        }

        /**
         * In the second mode the content is hidden and the mode's subType is used as a page index
         * for a direct login. The refresh then stops before building a view.
         */
        private boolean tryOneKeyLogin() {
            if (LoginModeMgr.currentMode.isTypeTwo()) {
                setContentVisibility(View.INVISIBLE);
                directLoginHelper.loginDirectly(LoginModeMgr.currentMode.subType);
                return true;
            }
            return false;
        }
    }

    private class AutoLoginChecker {

        /**
         * Page 24 is started when the deep-link state is enabled. The state is cleared right away
         * so that a later refresh does not start it again.
         */
        private boolean checkDeeplinkLogin() {
            if (DaShenLoginState.getInstance().isEnabled()) {
                handleActionCode(24);
                DaShenLoginState.getInstance().setEnabled(false);
                return true;
            }

            return false;
        }

        /**
         * Cloud data is read once and cleared whether or not it was usable. A valid cached login
         * type hides the content and starts that page. The mapplay case also turns on quick login
         * without protocol.
         */
        private boolean checkDouYinCloud() {
            if (!DouYinProxy.getInst().isCloud()) {
                return false;
            }
            DouYinProxy.LoginCache cloudData = DouYinProxy.CloudDataHelper.getCloudData();
            boolean login = false;
            if (cloudData.isLoginTypeValid()) {
                setContentVisibility(View.INVISIBLE);
                login = true;
                hasDouYinLogin = true;
                handleActionCode(cloudData.lastLoginType);
                if (cloudData.isMapplay()) {
                    SdkContext.getInstance().setQuickLoginNoProtocol(true);
                }
            }

            DouYinProxy.CloudDataHelper.clearCloudData();
            return login;
        }

        /**
         * Starts page 31 only when phone auth was granted and the default page is 31. The
         * phone-auth flag is cleared after the check so it acts only once. Returns whether the
         * page was started.
         */
        private boolean checkDouYinMini() {
            if (!DouYinMiniProxy.getInst().isCloud()) {
                return false;
            }
            boolean hasPhoneAuth = DouYinMiniProxy.getInst().isHasPhoneAuth();
            if (hasPhoneAuth) {
                LoginEntrance defaultPage = loginTypeResponse.pickDefault();
                if (defaultPage != null && defaultPage.type == 31) {
                    setContentVisibility(View.INVISIBLE);
                    hasDouYinLogin = true;
                    handleActionCode(defaultPage.type);
                } else {
                    hasPhoneAuth = false;
                }
                DouYinMiniProxy.getInst().setHasPhoneAuth(false);
            }
            return hasPhoneAuth;
        }

        /**
         * Checked in this order, stopping at the first one that started a login.
         */
        private void autoLoginAll() {
            if (autoLoginChecker.checkDeeplinkLogin()) return;
            if (autoLoginChecker.checkDouYinCloud()) return;
            if (autoLoginChecker.checkDouYinMini()) return;
        }
    }

    private class DouYinLogin {
        /**
         * Reads the migration info left in LoginContext, and invalid info shows nothing. After the
         * tip is confirmed, two login channels show the cloud migrate view and one shows the plain
         * view; any other count shows neither.
         */
        private void showDouYinMigrate() {
            ChannelMigrateInfo migrationInfo = LoginContext.getInstance().getChannelMigrationInfo();
            if (!migrationInfo.isValid()) {
                return;
            }

            showDouYinMigrateTip(activity, migrationInfo.mobileNickname, () -> {
                // The entered token and the stored one-time ticket go in MigrateData, with an
                // empty ticket string.
                TokenListener listener = token -> doDouYinLogin("", new MigrateTicketLoginTask.MigrateData(token,
                        LoginContext.getInstance().getDouYinOneTimeTicket()));
                if (migrationInfo.loginChannels.size() == 2) {
                    loginView.showDouyinCloudMigrate(listener);
                } else if (migrationInfo.loginChannels.size() == 1) {
                    loginView.showDouyinMigrate(listener);
                }
            });
        }

        /**
         * Runs the ticket migrate login. Success finishes the page. A verify demand shows the
         * migrate tip again, reading from LoginContext. A failed migration offers a transfer
         * service link, and an error only shows a toast.
         */
        private void doDouYinLogin(String ticket, MigrateTicketLoginTask.MigrateData migrateData) {
            Logger2.d("[LoginActivity] Migrate: doDouYinLogin");
            new MigrateTicketLoginTask(activity, ((ActionIntent) intentData).getGameId(), ((ActionIntent) intentData).getUserType(), ((ActionIntent) intentData).createRequest(), new MigrateTicketLoginTask.MigrateTicketLoginCallback() {
                @Override
                public void onComplete(LoginResp rawData) {
                    Logger2.d("[LoginActivity] DouYinLoginTask : login success");
                    dispatchIntent(new LoginResult2(rawData));
                }

                @Override
                public void onVerifyRequired(ChannelMigrateInfo migrateInfo) {
                    showDouYinMigrate();
                }

                @Override
                public void onMigrateFailed(String service, String url) {
                    showTransferDialog(service, url);
                }

                @Override
                public void onError(TaskCallback.TaskError errCode, String message) {
                    getDialogHelper().showToast(message);
                }

                // The positive button opens url. Cancel and close do nothing.
                private void showTransferDialog(String message, final String url) {
                    CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
                    dialog.setTrackingParams("douyin_transfer_service", "service", "", "cancel");
                    dialog.showMessage(message, PluginFacade.getText(activity, R.string.netease_mpay__oversea_realname_gm), null, new CloseAlertDialogV2.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            openWebLink(url);
                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
            }).setTicket(ticket).setMigrateData(migrateData).execute();
        }

        /**
         * Confirming dismisses the dialog before running onConfirm. The other buttons do nothing.
         */
        private void showDouYinMigrateTip(Activity activity, String nickname, Runnable onConfirm) {
            CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
            dialog.setTrackingParams("douyin_transfer_tip", "confirm",
                    "", "cancel");
            dialog.showMessage(PluginFacade.getText(activity, R.string.netease_mpay__douyin_login_migrate_enter_tip),
                    PluginFacade.getText(activity, R.string.netease_mpay__ok), null, new CloseAlertDialogV2.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            onConfirm.run();
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onClose() {

                        }
                    });
        }
    }

    /**
     * Runs the cloud channel (page 30): a bridge login, then a migrate login whose outcomes go to
     * DouYinCloudTaskCallback. It also holds the prompts that callback and MigrateCallback open.
     */
    class DouYinCloudLogin {
        // enclosing presenter, reached by the top-level task callbacks
        final LoginPresenter2 presenter = LoginPresenter2.this;

        private DouYinCloudLogin() {
        }

        /**
         * Records 30 as the last login type and starts tracking before calling the bridge. The
         * ticket from the bridge feeds doDouYinCloudLogin.
         */
        final void startDouYinCloudLogin() {
            SdkContext.getInstance().setLastLoginType(30, false);
            StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_30);
            ClientLogTracker.traceLoginSpecTypeStart();

            MPayBridge.getInstance().login(activity, null, new com.netease.mpay.bridge.LoginCallback() {
                @Override
                public void onLoginSuccess(String userType, String ticket, String msg) {
                    StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_30, "success");
                    ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                    doDouYinCloudLogin(ticket, null);
                }

                @Override
                public void onFailed(int code, String msg) {
                    StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_30, "fail", code, msg);
                    ClientLogTracker.traceLoginSpecTypeDone(1, code);
                    // With debugEnabled, a bridge failure carries on with the game key as the
                    // ticket instead of showing the error.
                    if (NetworkUtils.debugEnabled) {
                        doDouYinCloudLogin(NetworkUtils.getGameKey(), null);
                        return;
                    }
                    hideLoading();
                    toast(msg);
                }
            });
        }

        /**
         * Each call builds a fresh DouYinCloudTaskCallback that keeps this ticket, so a later
         * service-rule agreement can retry with it. Callers pass either a ticket or migrate data,
         * with the other empty or null.
         */
        void doDouYinCloudLogin(String ticket, MigrateLoginTask.MigrateData migrateData) {
            Logger2.d("[LoginActivity] Migrate: doDouYinCloudLogin");
            new MigrateLoginTask(activity, ((ActionIntent) intentData).getGameId(), ((ActionIntent) intentData).getUserType(), ((ActionIntent) intentData).createRequest(), ticket, migrateData, hasDouYinLogin, new DouYinCloudTaskCallback(this, ticket)).execute();
        }

        /**
         * Offers the same choice as the ticket flow, but the listener comes from the caller, so
         * the token returns to the cloud migrate login.
         */
        void showCloudMigrateChoice(ChannelMigrateInfo migrationInfo, TokenListener listener) {
            if (!migrationInfo.isValid()) {
                return;
            }

            showCloudMigrateTip(activity, migrationInfo.mobileNickname, () -> {
                if (migrationInfo.loginChannels.size() == 2) {
                    loginView.showDouyinCloudMigrate(listener);
                } else if (migrationInfo.loginChannels.size() == 1) {
                    loginView.showDouyinMigrate(listener);
                }
            });
        }

        /**
         * The message is formatted with the nickname. Confirming dismisses the dialog and then
         * runs onConfirm.
         */
        private void showCloudMigrateTip(Activity activity, String nickname, Runnable onConfirm) {
            CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
            dialog.setTrackingParams("douyin_cloud_transfer_tip", "confirm",
                    "", "cancel");
            dialog.showMessage(PluginFacade.getFormattedText(activity, R.string.netease_mpay__douyin_cloud_migrate_enter_tip, nickname),
                    PluginFacade.getText(activity, R.string.netease_mpay__ok), null, new CloseAlertDialogV2.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            onConfirm.run();
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onClose() {

                        }
                    });
        }

        /**
         * Shown for a migrate conflict. Its positive button opens url.
         */
        void showCloudTransferService(String message, final String url) {
            CloseAlertDialogV2 dialog = new CloseAlertDialogV2(activity);
            dialog.setTrackingParams("douyin_transfer_service", "service", "", "cancel");
            dialog.showMessage(message, PluginFacade.getText(activity, R.string.netease_mpay__oversea_realname_gm), null, new CloseAlertDialogV2.ButtonCallback() {
                @Override
                public void onPositive() {
                    openWebLink(url);
                }

                @Override
                public void onNegative() {

                }

                @Override
                public void onClose() {

                }
            });
        }
    }

    /**
     * Runs the mini channel (page 31): a bridge login, then a migrate login whose outcomes go to
     * DouYinMiniTaskCallback.
     */
    class DouYinMiniLogin {
        // enclosing presenter, reached by the top-level task callbacks
        final LoginPresenter2 presenter = LoginPresenter2.this;

        private DouYinMiniLogin() {
        }

        final void startDouYinMiniLogin() {
            SdkContext.getInstance().setLastLoginType(31, false);
            StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_31);
            ClientLogTracker.traceLoginSpecTypeStart();

            MPayBridge.getInstance().login(activity, null, new com.netease.mpay.bridge.LoginCallback() {
                @Override
                public void onLoginSuccess(String userInfo, String token, String extra) {
                    Logger2.d("[LoginActivity] DouYinMiniLogin onSuccess: " + userInfo + ", " + "extra: " + extra);
                    StatsTracker.trackThirdAppSimple(activity, StatsTracker.EventCodes.CODE_31, "success");
                    ClientLogTracker.traceLoginSpecTypeDone(0, 0);
                    // The second value from the bridge is used as the ticket.
                    douYinMiniLoginHelper.doDouYinMiniLogin(token);
                }

                @Override
                public void onFailed(int code, String errMsg) {
                    Logger2.d("[LoginActivity] DouYinMiniLogin onFailed: " + code + ", " + "msg: " + errMsg);
                    StatsTracker.trackThirdApp(activity, StatsTracker.EventCodes.CODE_31, "fail", code, errMsg);
                    ClientLogTracker.traceLoginSpecTypeDone(1, code);
                    // With debugEnabled, a failure carries on with the game key as the ticket.
                    if (NetworkUtils.debugEnabled) {
                        douYinMiniLoginHelper.doDouYinMiniLogin(NetworkUtils.getGameKey());
                        return;
                    }
                    hideLoading();
                    toast(errMsg);
                }
            });
        }

        /**
         * Sends no migrate data. The new callback keeps the ticket for a retry.
         */
        final void doDouYinMiniLogin(String ticket) {
            Logger2.d("[LoginActivity] Migrate: doDouYinMiniLogin");
            new MigrateLoginTask(activity, ((ActionIntent) intentData).getGameId(), ((ActionIntent) intentData).getUserType(), ((ActionIntent) intentData).createRequest(), ticket, null, hasDouYinLogin, new DouYinMiniTaskCallback(this, ticket)).execute();
        }
    }

    public LoginPresenter2(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Every cast of intentData to ActionIntent in this class depends on this parser.
     */
    @Override
    protected ActionIntent parseIntentData(Intent intent) {
        return new ActionIntent(intent);
    }

    /**
     * A pending login step takes the back press, and otherwise the page is cancelled. The press is
     * always reported as handled.
     */
    @Override
    public boolean handleBackPressed() {
        if (loginView != null && loginView.isLoginPending()) {
            loginView.onBackPressed();
        } else {
            dispatchIntent(new CancelActivityResult());
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The callback's entry, keyed by callbackId, is removed from dialogSlotF when both exist.
        if (((ActionIntent) intentData).callback != null && ServiceLocator.getInstance().dialogSlotF != null) {
            ServiceLocator.getInstance().dialogSlotF.remove(((ActionIntent) intentData).callbackId);
        }

        RestoreProxy.getInstance().uploadLoginData();

        // Drops the receiver registered by registerAccountReceiver.
        LocalBroadcastHelper.unregisterReceiver(activity, "KEY_LOGIN_ACTIVITY");

        super.onDestroy();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        // A fold change rebuilds the view only once one exists.
        if (null != loginView) {
            refreshLoginView();
        }
    }

    /**
     * Loading is shown by hiding the content, so making it visible ends the loading state.
     */
    final void hideLoading() {
        setContentVisibility(View.VISIBLE);
    }

    private void clearDeeplink() {
        DaShenLoginState.getInstance().setEnabled(false);
    }

    /**
     * Returns false unless the cached account was logged in with auto-login, a user id and a
     * token, and storage exists. Returns true when storage now lacks such an account or holds
     * another id or token. For example, cached id A with token t1 against stored id A with token
     * t2 gives true.
     */
    private boolean isAccountChanged() {
        if (cachedAccount == null || !cachedAccount.loggedIn || !cachedAccount.autoLogin || cachedAccount.userId == null || cachedAccount.token == null || accountStorage == null) {
            return false;
        }
        AccountRecord lastAccount = accountStorage.getAccountStore().getAccount(((ActionIntent) intentData).getUserType());
        return lastAccount == null || !lastAccount.loggedIn || !lastAccount.autoLogin || lastAccount.userId == null
                || lastAccount.token == null || !cachedAccount.userId.equals(lastAccount.userId) || !cachedAccount.token.equals(lastAccount.token);
    }

    /**
     * The caller's callback hears a logout of the cached account before the result is delivered.
     * Cancel-style results are traced with 1 and reason results with 10; other results are not
     * traced here.
     */
    void dispatchIntent(ActivityResult2 intentResult) {
        if (((ActionIntent) intentData).callback != null && isAccountChanged()) {
            ((ActionIntent) intentData).callback.onLogout(cachedAccount.userId, false);
        }
        ((ActionIntent) intentData).finishAuth(activity, intentResult);
        // The deep-link flag is cleared on every finish so that a later page does not start it
        // again.
        clearDeeplink();
        if (intentResult instanceof CancelActivityResult || intentResult instanceof CancelIntent || intentResult instanceof PlainAckIntent) {
            ClientLogTracker.traceLoginDone(1);
        } else if (intentResult instanceof ReasonActivityResult) {
            ClientLogTracker.traceLoginDone(10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionIntent intent = (ActionIntent) intentData;
        // Without a callback or a game id the page finishes cancelled before storage or views are
        // set up, so later code can rely on both.
        if (null == intent.callback || null == intent.getGameId()) {
            new CancelActivityResult().finishActivity(activity);
            return;
        }

        accountStorage = new StorageManager2(activity, intent.getGameId());
        loginConfig = accountStorage.getPrefStore().getAccountInfo();

        // Switching accounts clears the current user's token. With logout-on-launch set, the
        // callback hears a logout (true) and the page finishes. Otherwise it hears a logout
        // (false) and the page carries on.
        if (loginTypeChecker.isSwitchAccountLogin()) {
            AccountRecord accountRecord = LoginContext.getInstance().getUserByToken(intent.getUserType());
            if (accountRecord != null && !TextUtils.isEmpty(accountRecord.userId)) {
                accountStorage.getAccountStore().updateAccount(accountRecord.userId, null);
                if (null != intent.callback) {
                    if (loginConfig.logoutOnLaunch) {
                        intent.callback.onLogout(accountRecord.userId, true);
                        new CancelActivityResult().finishActivity(activity);
                        return;
                    } else {
                        intent.callback.onLogout(accountRecord.userId, false);
                    }
                }
            }
        }

        // serverResponseCache must be loaded before the present pages are built from it.
        initAccountResponse();
        loginTypeResponse = serverResponseCache.buildPresentPages(activity);
        // An empty page list finishes the page with a reason result, and no view is created.
        if (loginTypeResponse.isEmptyPresent()) {
            dispatchIntent(new ReasonActivityResult("登录方式列表为空"));
            return;
        }

        refreshLoginView();

        // A reason carried by the intent is shown once the view exists.
        if (!TextUtils.isEmpty(intent.reason)) {
            toast(intent.reason);
        }

        registerAccountReceiver();
    }

    private void initAccountResponse() {
        // Loaded per game id. The action then decides whether it is filtered.
        serverResponseCache = LoginConfigResponse.load(activity, ((ActionIntent) intentData).getGameId());

        // Changes go to a clone. Ticket actions get mode 1 and the user-ticket exclusions; scan
        // actions get the scan-code exclusions.
        if (loginTypeChecker.isGetUserTicketLogin()) {
            serverResponseCache = serverResponseCache.clone();
            serverResponseCache.mode = 1;
            serverResponseCache.applyPlatformFilter(ServerConfig.sUserTicketExcludedTypes);
        } else if (loginTypeChecker.isScanCodeLogin()) {
            serverResponseCache = serverResponseCache.clone();
            serverResponseCache.applyPlatformFilter(ServerConfig.sScanCodeExcludedTypes);
        }

        // Encoded from the stored raw params for every action.
        serverResponseCache.encodedParams = ParamEncoder.encode(loginConfig.rawParams);
    }

    private void initAccountListView() {
        // Passes the current user for the intent's user type together with the saved list.
        loginViewModel.setUserInfo(LoginContext.getInstance().getUserByToken(((ActionIntent) intentData).getUserType()), accountList);
    }

    private void tryAutoFillAccount() {
        ActionIntent intent = (ActionIntent) intentData;
        // Needs a token and an operator id in the one-pass extra, plus a stored protocol for that
        // operator; otherwise nothing is filled. The extra's agreement flag becomes agreePrivacy.
        if (intent.extraOnePass != null && !TextUtils.isEmpty(intent.extraOnePass.token) && !TextUtils.isEmpty(intent.extraOnePass.operatorId)) {
            GlobalConfigStore configStore = new GlobalConfigStore(activity);
            CommonConfig.ProtocolInfo protocolInfo = configStore.getCommonConfig().getOnePassProtocol(intent.extraOnePass.operatorId);
            if (protocolInfo != null) {
                agreePrivacy = intent.extraOnePass.agreed;
                loginViewModel.setOneKeyToken(intent.extraOnePass.token, protocolInfo.title, protocolInfo.url);
            }
        }
    }

    private void initLoginView() {
        // The mobile page lists the mobile (7) accounts, the mobile2 page the type-14 ones. The
        // rule box starts checked when the stored settings say so ("1"); no custom rule text (the
        // view's own); the stored login flags.
        loginViewModel = new LoginParams(loginTypeResponse,
                serverResponseCache.getOptions(7).getAccountList(),
                serverResponseCache.getOptions(14).getAccountList(),
                serverResponseCache.getOptions(1).getBindTips(activity),
                "1".equals(loginConfig.ruleSelectedDefault),
                null,
                loginConfig.channelFlag, serverResponseCache.mode,
                loginConfig.loginFlags);
        // Other-login actions get the mock flag and return before any account list or one-key
        // token is filled.
        loginViewModel.setOutAuthMock(loginTypeChecker.isOtherLogin());

        if (loginTypeChecker.isOtherLogin()) {
            return;
        }

        // One-key mode skips the account list but still tries the one-pass fill.
        if (oneKeyLoginHelper.isOneKeySupported()) {
            tryAutoFillAccount();
        } else {
            initAccountListView();
            tryAutoFillAccount();
        }
    }

    private void registerAccountReceiver() {
        // Each deletion-status broadcast that reports an account as deleted or in deletion forces
        // a refresh, so the list drops that account.
        LocalBroadcastHelper.registerReceiver( activity, "KEY_LOGIN_ACTIVITY", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                Logger2.d("[LoginActivity] RECEIVER_TAG KEY_LOGIN_ACTIVITY" + intent);
                LocalBroadcastHelper.AccountDeleteStatus status = LocalBroadcastHelper.parseAccountDeleteStatus(intent);
                if (status.isDeleted || status.isInDeletion) {
                    refreshLoginViewForced();
                }
            }
        });
    }

    /**
     * Builds the model and the view in this order: reload accounts, build the model, try one-key
     * login, try direct login, show the view, then run automatic logins. A one-key or direct login
     * that goes ahead ends the refresh with the view unchanged. selectPlatform reuses an existing
     * view on its user login page; otherwise the old view is released and a new one is made.
     */
    private void refreshLogin(boolean selectPlatform) {
        if (isViewAlive()) {
            return;
        }

        // The layout follows the orientation (landscape is the compact one).
        isCompact = ViewUtils.isLandscape(activity);

        // Reloaded before initLoginView so that the model sees the current accounts.
        accountList = accountStorage.getAccountStore().getAccountList();
        cachedAccount = accountStorage.getAccountStore().getAccount(((ActionIntent) intentData).getUserType());

        initLoginView();

        if (oneKeyLoginHelper.tryOneKeyLogin()) {
            return;
        }
        // Other-login actions never take the direct path.
        if (!loginTypeChecker.isOtherLogin() && directLoginHelper.tryDirectLogin(false)) {
            return;
        }
        if (selectPlatform && loginView != null) {
            loginView.setData(loginViewModel);
            loginView.showUserLoginPage();
        } else {
            if (null != loginView) {
                loginView.release();
            }
            loginView = new LoginContentView(activity, loginViewModel, viewListener, createBanner(loginConfig));
            loginView.show();
        }

        // Automatic logins run after the view is shown, so they can hide it while they start.
        autoLoginChecker.autoLoginAll();
    }

    /**
     * Builds a new view.
     */
    private void refreshLoginView() {
        refreshLogin(false);
    }

    /**
     * Reuses an existing view and returns it to the user login page.
     */
    final void refreshLoginViewForced() {
        refreshLogin(true);
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an orientation change with a view present causes a rebuild.
        if (loginView != null && ViewUtils.isOrientationChanged(isCompact, newConfig)) {
            refreshLoginView();
        }
    }

    /**
     * Chooses how to log in with a saved account. A null record, a guest record (type 2) without a
     * token, or a type whose entrance is disabled gets the expired toast. A token runs the token
     * login. A forced refresh with a mobile preference asks for mobile login. An enabled entrance
     * opens its page with the account filled in.
     */
    final void loginWithAccount(AccountRecord record, String extraMessage) {
        if (record == null) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        if (record.token != null) {
            loginWithAccount(record);
        } else if (record.loginType == 2 && record.isGuestAccount()) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        } else if (serverResponseCache.getOptions(record.loginType).forceRefresh && (loginConfig.preferMobile || com.netease.mpay.storage.module.AccountUtils.needsMobileLogin(record))) {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.refreshLoginType();
        } else if (serverResponseCache.isEntranceEnabled(activity, record.loginType)) {
            // This branch is reached only with a null token, so the third argument is false.
            // extraMessage is passed on to the page.
            ServiceLocator.LoginParams params = new ServiceLocator.LoginParams(record.loginType,
                    false, !TextUtils.isEmpty(record.token)).applyAccount(record).setExtraParam(extraMessage);
            ServiceLocator.getInstance().startLogin(activity, ((ActionIntent) intentData).withoutCallback(),
                    params, 6, resultListener);
        } else {
            toast(PluginFacade.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * Token login. AccountLoginCallback routes both outcomes through ServiceLocator.
     */
    private void loginWithAccount(AccountRecord record) {
        AccountLoginCallback callback = new AccountLoginCallback(this, record);

        // The same record goes to the task and to AccountLoginCallback, which reuses it on error.
        new AutoLoginTask(activity, ((ActionIntent) intentData).getGameId(), ((ActionIntent) intentData).getUserType(),
                record, true, callback, AutoLoginTask.createCallback(activity,
                ((ActionIntent) intentData).getCommonData(), null, 12)).execute();
    }

    /**
     * Routes results from pages and tasks. Login results go through the platform check, and a
     * CancelIntent finishes the page. Reason results either rebuild the view for a re-login or may
     * be consumed by direct login; both paths then end loading and show the reason.
     * PlainNoticeIntent opens the ticket migrate tip. Any other result may be consumed by direct
     * login; otherwise the view is rebuilt when there is none or it is on QR login, and loading
     * ends.
     */
    @Override
    protected void dispatchResult(ActivityResult2 intentResult) {
        if (intentResult instanceof LoginResult2) {
            checkFinalPlatformThenFinish((LoginResult2) intentResult);
        } else if (intentResult instanceof CancelIntent) {
            dispatchIntent(intentResult);
        } else if (intentResult instanceof ReasonActivityResult) {
            ReasonActivityResult reasonIntent = (ReasonActivityResult) intentResult;
            if (reasonIntent.reLogin) {
                refreshLoginView();
            } else {
                if (directLoginHelper.interceptIntent(intentResult)) {
                    return;
                }
            }
            hideLoading();
            toast(reasonIntent.reason);
        } else if (intentResult instanceof PlainNoticeIntent) {
            hideLoading();
            douYinLoginHelper.showDouYinMigrate();
        } else {
            if (directLoginHelper.interceptIntent(intentResult)) {
                return;
            }
            if (loginView == null || loginView.isQrcodeLogin()) {
                refreshLoginView();
            }
            hideLoading();
        }
    }

    /**
     * Offline or external accounts finish unchanged, and a forced platform is stamped on both the
     * result and the stored account. The result also finishes when the server does not force a platform choice, the cache is
     * reused, or platform is not -1. Only the remaining case logs the user out and opens platform
     * selection.
     */
    private void checkFinalPlatformThenFinish(LoginResult2 intentResult) {
        // Logs every input of the decision below.
        Logger2.d("Enter checkFinalPlatformThenFinish: \n" + ConnectionChecker.isConnected() + ", "
                + intentResult.loginChannel + ", " + ServerConfig.ForcedPlatform.isForceEnabled() + ", "
                + serverResponseCache.forceSelectPlatform + ", " + ((ActionIntent) intentData).guestBind + ", " + intentResult.platform);

        if (!ConnectionChecker.isConnected() || LoginTypeUtils.isExternalAccount(intentResult.loginChannel)) {
            dispatchIntent(intentResult);
        } else if (ServerConfig.ForcedPlatform.isForceEnabled()) {
            // The platform is stamped only when a stored record exists for the user type. The
            // result is dispatched either way.
            AccountRecord record = LoginContext.getInstance().getUserByToken(((ActionIntent) intentData).getUserType());
            if (record != null) {
                intentResult.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                record.platform = ServerConfig.ForcedPlatform.getForcedPlatform();
                accountStorage.getAccountStore().saveAccount(record, ((ActionIntent) intentData).getUserType(), true);
            }
            dispatchIntent(intentResult);
        } else if (!serverResponseCache.forceSelectPlatform || ((ActionIntent) intentData).guestBind || intentResult.platform != -1) {
            dispatchIntent(intentResult);
        } else {
            accountStorage.getAccountStore().updateAccount(intentResult.uid, null);
            openSelectPlatform();
        }
    }
}
