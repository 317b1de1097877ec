/*
 * Implements the view's LoginCallback for LoginPresenter2. Each view event starts a task, opens a
 * page or starts a channel login, and task results go to a dedicated callback class that reaches
 * the presenter through the presenter field: SmsCodeCallback, Mobile2LoginCallback,
 * RealNameCallback, OperatorLoginCallback and LoginViewPasswordCallback. The only state kept here
 * is the last QR login handler, used for retries.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.QrLoginData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AgreementConfig;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.CheckAccountTask;
import com.netease.mpay.task.CreateAccountTask;
import com.netease.mpay.task.LoginInfoCleanupTask;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.task.QueryAccountTask;
import com.netease.mpay.view.content.login.LoginCallback;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

class LoginViewCallback implements LoginCallback {

    /**
     * Shared with the result callbacks, which reach it through viewCallback.presenter.
     */
    final LoginPresenter2 presenter;

    LoginViewCallback(LoginPresenter2 presenter) {
        this.presenter = presenter;
    }

    /** The last QR login's handler, for a retry. */
    private QrLoginActivity.QrLoginHandler qrLoginHandler;

    /**
     * The view handles back first (a blocking sub page, or a page above the root); only an
     * unconsumed back cancels the page.
     */
    @Override
    public void onCancel() {
        if (presenter.loginView.isCurrentSubViewBlocking() || presenter.loginView.isLoginPending()) {
            presenter.loginView.onBackPressed();
            return;
        }
        presenter.dispatchIntent(new CancelIntent());
    }

    /**
     * Records 7 as the last login type, then prefetches the mobile number for one-pass login.
     * OperatorLoginCallback receives the token and operator id.
     */
    @Override
    public void finishPage() {
        SdkContext.getInstance().setLastLoginType(7, false);
        new PrefetchMobileTask(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), 5, new OperatorLoginCallback(this)).tryPrefetch(false, false);
    }

    /**
     * Loads the icon from the options of the given login type.
     */
    @Override
    public void setAvatarImage(ImageView imageView, int contentId) {
        LoginOptions options = presenter.serverResponseCache.getOptions(contentId);
        options.loadIcon(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), imageView);
    }

    /**
     * Every index goes through handleActionCode, so 10001, 30 and 31 stay on this page and any
     * other index opens a page.
     */
    @Override
    public void setPageIndex(int index) {
        presenter.handleActionCode(index);
    }

    /**
     * Loads the entrance's icon from the options for its type.
     */
    @Override
    public void bindAccountItem(View avatar, LoginEntrance entrance) {
        LoginOptions options = presenter.serverResponseCache.getOptions(entrance.type);
        options.loadIcon(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), avatar);
    }

    @Override
    public void bindAccountView(View avatar, TextView tipView, LoginEntrance entrance) {
        entrance.setEntrance(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), avatar, tipView);
    }

    @Override
    public void bindAccountRow(View itemView, TextView tipView, LoginEntrance entrance) {
        entrance.setSmallEntrance(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), itemView, tipView);
    }

    /**
     * Opens the mobile service rule and tracks the click.
     */
    @Override
    public void navigateToRegister() {
        presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(presenter.activity, "service_rule");
    }

    /**
     * Opens registration with request code 8 and no callback on the intent.
     */
    void navigateToRegistration() {
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.RegistrationActivity, ((ActionIntent) presenter.intentData).withoutCallback(), null, 8);
    }

    @Override
    public void onLoginSuccess() {
        // The URS page's "register" (as LoginViewListener does for the role-bind page).
        navigateToRegistration();
    }

    /**
     * Starts the cloud channel login (page 30).
     */
    @Override
    public void onLoginFailed() {
        presenter.douYinCloudLoginHelper.startDouYinCloudLogin();
    }

    /**
     * Keeps the handler for retryQrLogin, then opens the QR page with request code 6.
     */
    @Override
    public void onLoginResult(QrLoginActivity.QrLoginHandler handler) {
        qrLoginHandler = handler;
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.QrCodeLoginActivity, new QrLoginData(((ActionIntent) presenter.intentData).withoutCallback(), handler), null, 6);
    }

    /** The URS page's "forgot password": appeal type 1, the password recovery page. */
    @Override
    public void clearAccounts() {
        presenter.openAppealPage(1);
    }

    /** The QR login page asked for another try: it opens again with the same handler. */
    @Override
    public void retryQrLogin() {
        // Does nothing before a first QR page was opened.
        if (qrLoginHandler != null) {
            onLoginResult(qrLoginHandler);
        }
    }

    /**
     * Sends a back press to the view.
     */
    void onServiceRuleRefresh() {
        presenter.loginView.onBackPressed();
    }

    /**
     * Mobile login (type 7). The type is recorded even when the phone is empty. A non-empty phone
     * runs QueryAccountTask, and SmsCodeCallback picks the next page.
     */
    @Override
    public void showMessage(String phone) {
        SdkContext.getInstance().setLastLoginType(7, false);
        if (PhoneInputController.isPhoneEmpty(phone)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            ClientLogTracker.traceLoginSpecTypeStart();
            new QueryAccountTask(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), ((ActionIntent) presenter.intentData).getUserType(), phone, false, new SmsCodeCallback(this, phone)).execute();
        }
    }

    /**
     * Second mobile login (type 14). A non-empty phone runs CheckAccountTask, and
     * Mobile2LoginCallback picks the next page.
     */
    @Override
    public void showWarning(String phone) {
        SdkContext.getInstance().setLastLoginType(14, false);
        if (PhoneInputController.isPhoneEmpty(phone)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            ClientLogTracker.traceLoginSpecTypeStart();
            new CheckAccountTask(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), ((ActionIntent) presenter.intentData).getUserType(), phone, false, new Mobile2LoginCallback(this, phone)).execute();
        }
    }

    /**
     * Calls tryDirectLogin(true), which skips the empty-list condition, so calling this starts a
     * direct login whenever a direct entrance exists. Returns whether one was attempted.
     */
    @Override
    public boolean isActive() {
        return presenter.directLoginHelper.tryDirectLogin(true);
    }

    /**
     * Removes the record from the in-memory list and starts a cleanup task for it. When the list
     * becomes empty, a direct login is tried: if one is attempted the view goes back, otherwise
     * its login state is reset.
     */
    @Override
    public void onAccountRemoved(AccountRecord record) {
        if (record == null) {
            return;
        }

        presenter.accountList.accounts.remove(record);
        new LoginInfoCleanupTask(presenter.activity,
                ((ActionIntent) presenter.intentData).getGameId(), ((ActionIntent) presenter.intentData).getUserType(),
                record, false).execute();

        if (presenter.accountList.accounts.isEmpty()) {
            if (isActive()) {
                presenter.loginView.onBackPressed();
            } else {
                presenter.loginView.resetLoginState();
            }
        }
    }

    /**
     * Returns whether a mobile prefetch is available for the game.
     */
    @Override
    public boolean isPrivacyAgreed() {
        return PrefetchMobileTask.isPrefetchAvailable(presenter.activity, ((ActionIntent) presenter.intentData).getGameId());
    }

    /**
     * Starts the mini channel login (page 31).
     */
    @Override
    public void restoreState() {
        presenter.douYinMiniLoginHelper.startDouYinMiniLogin();
    }

    /**
     * Checks in this order: empty account, account not in email form, empty password; each failure
     * shows its own toast. Valid input runs CreateAccountTask, and LoginViewPasswordCallback calls
     * the view's failure callback if the task fails.
     */
    @Override
    public void showDialogWithCallback(String username, String password, UrsLoginSubView.LoginFailureCallback callback) {
        if (TextUtils.isEmpty(username)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!AccountUtils.isEmail(username)) {
            presenter.toast(AccountUtils.getGameString(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        } else if (TextUtils.isEmpty(password)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            ClientLogTracker.traceLoginSpecTypeStart();
            new CreateAccountTask(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), ((ActionIntent) presenter.intentData).getUserType(), ((ActionIntent) presenter.intentData).createRequest(), username, password, new LoginViewPasswordCallback(this, callback)).execute();
        }
    }

    /**
     * Finishes the page with the given result.
     */
    @Override
    public void startActivityIntent(ActivityResult2 intentResult) {
        presenter.dispatchIntent(intentResult);
    }

    /**
     * Looks the stored record up again by userId rather than using the passed one, so the latest
     * token is used. A record missing from storage leads to the expired toast.
     */
    @Override
    public void onAccountSelected(AccountRecord record) {
        SdkContext.getInstance().setLastLoginType(record.loginType, true);
        presenter.loginWithAccount(presenter.accountStorage.getAccountStore().getAccount(record.userId), null);
    }

    @Override
    public void showPrivacyRule() {
        presenter.openLink(ActionType2.ActionKind.GLOBAL_PRIVACY_RULE);
        StatsTracker.getInstance().trackClick(presenter.activity, "privacy_rule");
    }

    @Override
    public void showToast(String text) {
        presenter.toast(text);
    }

    /**
     * The value is opened as a web link.
     */
    @Override
    public void showAlertMessage(String linkType) {
        presenter.openWebLink(linkType);
        StatsTracker.getInstance().trackClick(presenter.activity, "other_rule");
    }

    @Override
    public void showDialog(String title, String message,
                           DialogInterface.OnClickListener confirmListener,
                           String cancel,
                           DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // The view passes the message, the confirm text, its listener, the cancel text and its listener.
        presenter.getDialogHelper().createDialog(title, message, confirmListener, cancel, cancelListener, cancelable);
    }

    /**
     * Runs the one-pass login for the phone with the current agreePrivacy. RealNameCallback
     * handles the outcome.
     */
    @Override
    public void openUrl(String phone) {
        ClientLogTracker.traceLoginSpecTypeStart();
        new OnePassLoginTask(presenter.activity, ((ActionIntent) presenter.intentData).getGameId(), ((ActionIntent) presenter.intentData).getUserType(),
                ((ActionIntent) presenter.intentData).createRequest(), presenter.agreePrivacy, phone, 5, new RealNameCallback(this)).execute();
    }

    /**
     * Sets hasDouYinLogin to the same value, which later migrate tasks read. The stored agreement
     * state is 1 when agreed and 2 when not.
     */
    @Override
    public void setPrivacyChecked(boolean agreed) {
        presenter.hasDouYinLogin = agreed;
        AgreementConfig agreement = presenter.accountStorage.getPrefStore().getAgreement();
        agreement.agreeState = agreed ? 1 : 2;
        presenter.accountStorage.getPrefStore().saveAgreement(agreement);
        StatsTracker.getInstance().trackClick(presenter.activity, agreed ? "agree" : "disagree");
    }
}
