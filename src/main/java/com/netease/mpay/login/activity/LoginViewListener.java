/*
 * Turns each action on the login view into presenter state changes, SDK tasks or new activities.
 * Mobile numbers are checked by QueryAccountTask or CheckAccountTask, and the two check callbacks
 * continue from there. The email form runs CreateAccountTask with LoginResultCallback. One-pass
 * prefetch and login go through OnePassLoginCallback and RelatedLoginCallback2. Account picks and
 * error codes go back to the presenter's loginWithAccount and handleErrorCode.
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
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.QrLoginData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.task.CheckAccountTask;
import com.netease.mpay.task.CreateAccountTask;
import com.netease.mpay.task.LoginInfoCleanupTask;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.task.QueryAccountTask;
import com.netease.mpay.view.content.login.LoginCallback;
import com.netease.mpay.view.subview.UrsLoginSubView.LoginFailureCallback;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.ClientLogTracker;
import com.netease.mpay.widget.StatsTracker;

/**
 * Bridges LoginContentView callbacks to the presenter. It keeps no state of its own and reads and
 * writes the presenter's fields through the presenter field.
 */
class LoginViewListener implements LoginCallback {
    final LoginPresenter presenter;

    LoginViewListener(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindAccountItem(View convertView, LoginEntrance item) {
        // Avatar options come from the cloned config, chosen by the entrance's type.
        presenter.loginConfig.getOptions(item.type).loadAvatar(presenter.activity, presenter.intentData.getGameId(), convertView);
    }

    @Override
    public void bindAccountView(View view, TextView multiAccount, LoginEntrance item) {
        item.setEntrance(presenter.activity, presenter.intentData.getGameId(), view, multiAccount);
    }

    @Override
    public void bindAccountRow(View convertView, TextView accountText, LoginEntrance item) {
        item.setSmallEntrance(presenter.activity, presenter.intentData.getGameId(), convertView, accountText);
    }

    @Override
    public boolean isPrivacyAgreed() {
        // The answer is whatever PrefetchMobileTask reports about prefetch availability for this
        // game.
        return PrefetchMobileTask.isPrefetchAvailable(presenter.activity, presenter.intentData.getGameId());
    }

    @Override
    public void showToast(String info) {
        presenter.toast(info);
    }

    @Override
    public void finishPage() {
        // Marks mobile (type 7) as the last login type, then tries to prefetch the number; the
        // answer arrives in OnePassLoginCallback.
        SdkContext.getInstance().setLastLoginType(7, false);
        new PrefetchMobileTask(presenter.activity, presenter.intentData.getGameId(), 5, new OnePassLoginCallback(this)).tryPrefetch(false, false);
    }

    void hideLoginView() {
        presenter.loginView.onBackPressed();
    }

    @Override
    public void onAccountSelected(AccountRecord account) {
        SdkContext.getInstance().setLastLoginType(account.loginType, true);
        // The selected item is replaced by the record stored under its user id, so
        // loginWithAccount sees the stored version; a removed account arrives as null and ends in
        // its toast branch.
        AccountRecord record = presenter.storage.getAccountStore().getAccount(account.userId);
        presenter.loginWithAccount(record, null);
    }

    @Override
    public void showMessage(String mobile) {
        SdkContext.getInstance().setLastLoginType(7, false);
        // An empty number only asks for input; any other number is checked by QueryAccountTask and
        // routed by MobileCheckCallback.
        if (PhoneInputController.isPhoneEmpty(mobile)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            ClientLogTracker.traceLoginSpecTypeStart();
            new QueryAccountTask(presenter.activity, presenter.intentData.getGameId(), presenter.intentData.getUserType(), mobile,
                    false, new MobileCheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public void setAvatarImage(ImageView imageView, int accountType) {
        presenter.loginConfig.getOptions(accountType).loadAvatar(presenter.activity, presenter.intentData.getGameId(), imageView);
    }

    /** Back goes to the previous login page first; at the first page it cancels the login. */
    @Override
    public void onCancel() {
        if (presenter.loginView != null && presenter.loginView.isLoginPending()) {
            presenter.loginView.onBackPressed();
            return;
        }
        presenter.finishWithResult(new CancelIntent());
    }

    @Override
    public void setPageIndex(int errorCode) {
        presenter.handleErrorCode(errorCode);
    }

    @Override
    public void setPrivacyChecked(boolean checked) {
        FilterConfig config = presenter.storage.getPrefStore().getFilterConfig();
        // A checked box stores level 1 and an unchecked box stores level 2; the choice is then
        // counted as agree or disagree.
        config.level = checked ? 1 : 2;
        presenter.storage.getPrefStore().saveFilterConfig(config);
        StatsTracker.getInstance().trackClick(presenter.activity, checked ? "agree" : "disagree");
    }

    @Override
    public void showPrivacyRule() {
        // Opens the global privacy rule page and counts a privacy_rule click.
        presenter.openLink(ActionType2.ActionKind.GLOBAL_PRIVACY_RULE);
        StatsTracker.getInstance().trackClick(presenter.activity, "privacy_rule");
    }

    @Override
    public void onLoginSuccess() {
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.RegistrationActivity, presenter.intentData.withoutCallback(), null, 8);
    }

    @Override
    public void restoreState() {

    }

    @Override
    public void showDialogWithCallback(String userName, String password, LoginFailureCallback callback) {
        // The checks run in order and each one ends in a toast: an empty name, then a name that is
        // not an email, then an empty password. Only input that passes all three starts
        // CreateAccountTask.
        if (TextUtils.isEmpty(userName)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!AccountUtils.isEmail(userName)) {
            presenter.toast(AccountUtils.getGameString(presenter.activity, presenter.intentData.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        } else if (TextUtils.isEmpty(password)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            new CreateAccountTask(presenter.activity, presenter.intentData.getGameId(), presenter.intentData.getUserType(), presenter.intentData.createRequest(), userName, password,
                    new LoginResultCallback(this, callback)).execute();
        }
    }

    @Override
    public void onLoginFailed() {

    }

    /** The last QR login's handler, for a retry. */
    private QrLoginActivity.QrLoginHandler lastQrLoginHandler;

    @Override
    public void onLoginResult(QrLoginActivity.QrLoginHandler qrLoginHandler) {
        // Kept so that retryQrLogin can reopen the QR page with the same handler.
        lastQrLoginHandler = qrLoginHandler;
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.QrCodeLoginActivity, new QrLoginData(presenter.intentData.withoutCallback(), qrLoginHandler), null, 6);
    }

    /** The QR login page asked for another try: it opens again with the same handler. */
    @Override
    public void retryQrLogin() {
        // Before any QR login there is no handler, so nothing is reopened.
        if (lastQrLoginHandler != null) {
            onLoginResult(lastQrLoginHandler);
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void showWarning(String mobile) {
        // Same shape as showMessage but for the mobile2 path: CheckAccountTask with
        // Mobile2CheckCallback, without setting the last login type and without the start trace.
        if (PhoneInputController.isPhoneEmpty(mobile)) {
            presenter.toast(PluginFacade.getText(presenter.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new CheckAccountTask(presenter.activity,
                    presenter.intentData.getGameId(), presenter.intentData.getUserType(), mobile,
                    false, new Mobile2CheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public void clearAccounts() {
        presenter.openAppealPage(1);
    }

    @Override
    public void onAccountRemoved(AccountRecord record) {
        // A null record changes nothing.
        if (record == null) {
            return;
        }
        // With a list, the record leaves the in-memory list and a LoginInfoCleanupTask runs for
        // it; without a list no cleanup task runs.
        if (presenter.accountList != null) {
            presenter.accountList.accounts.remove(record);
            new LoginInfoCleanupTask(presenter.activity, presenter.intentData.getGameId(), presenter.intentData.getUserType(), record, false).execute();
        }
        // When no accounts remain, or there was no list at all, the view resets its login state.
        if (presenter.accountList == null || presenter.accountList.accounts.isEmpty()) {
            presenter.loginView.resetLoginState();
        }
    }

    @Override
    public void startActivityIntent(ActivityResult2 activityIntent) {
        // Any result passed up from the view finishes the page directly.
        presenter.finishWithResult(activityIntent);
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener callback, String confirmText, DialogInterface.OnClickListener listener, boolean flag) {
        presenter.getDialogHelper().createDialog(title, message, callback, confirmText, listener, flag);
    }

    @Override
    public void navigateToRegister() {
        // Opens the mobile service rule page and counts a service_rule click.
        presenter.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(presenter.activity, "service_rule");
    }

    @Override
    public void showAlertMessage(String service) {
        // Opens the given link and counts an other_rule click.
        presenter.openWebLink(service);
        StatsTracker.getInstance().trackClick(presenter.activity, "other_rule");
    }

    @Override
    public void openUrl(String url) {
        // rememberAccount, set from the intent or by the last prefetch, is passed to the one-pass
        // login; its outcome arrives in RelatedLoginCallback2.
        new OnePassLoginTask(presenter.activity, presenter.intentData.getGameId(),
                presenter.intentData.getUserType(), presenter.intentData.createRequest(), presenter.rememberAccount, url, 5, new RelatedLoginCallback2(this)).execute();
    }
}
