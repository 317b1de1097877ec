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
 * writes the presenter's fields through outer.
 */
class LoginViewListener implements LoginCallback {
    final LoginPresenter outer;

    LoginViewListener(LoginPresenter outer) {
        this.outer = outer;
    }

    @Override
    public void bindAccountItem(View convertView, LoginEntrance item) {
        outer.loginConfig.getOptions(item.type).loadAvatar(outer.activity, outer.intentData.getGameId(), convertView);
    }

    @Override
    public void bindAccountView(View view, TextView multiAccount, LoginEntrance item) {
        item.setEntrance(outer.activity, outer.intentData.getGameId(), view, multiAccount);
    }

    @Override
    public void bindAccountRow(View convertView, TextView accountText, LoginEntrance item) {
        item.setSmallEntrance(outer.activity, outer.intentData.getGameId(), convertView, accountText);
    }

    @Override
    public boolean isPrivacyAgreed() {
        // Privacy agreement is reported from whether a mobile prefetch is available for this game.
        return PrefetchMobileTask.isPrefetchAvailable(outer.activity, outer.intentData.getGameId());
    }

    @Override
    public void showToast(String info) {
        outer.toast(info);
    }

    @Override
    public void finishPage() {
        // Records login type 7 as not remembered. It then tries a one-pass prefetch, whose result
        // arrives in OnePassLoginCallback.
        SdkContext.getInstance().setLastLoginType(7, false);
        new PrefetchMobileTask(outer.activity, outer.intentData.getGameId(), 5, new OnePassLoginCallback(this)).tryPrefetch(false, false);
    }

    void hideLoginView() {
        outer.loginView.onBackPressed();
    }

    @Override
    public void onAccountSelected(AccountRecord account) {
        SdkContext.getInstance().setLastLoginType(account.loginType, true);
        // The stored record for the uid is used, not the view's copy. If no record exists,
        // loginWithAccount ends with the login-again message.
        AccountRecord record = outer.storage.getAccountStore().getAccount(account.userId);
        outer.loginWithAccount(record, null);
    }

    @Override
    public void showMessage(String mobile) {
        // Records login type 7 before validating. An empty number only shows a prompt. Otherwise
        // QueryAccountTask runs and reports to MobileCheckCallback.
        SdkContext.getInstance().setLastLoginType(7, false);
        if (PhoneInputController.isPhoneEmpty(mobile)) {
            outer.toast(PluginFacade.getText(outer.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            ClientLogTracker.traceLoginSpecTypeStart();
            new QueryAccountTask(outer.activity, outer.intentData.getGameId(), outer.intentData.getUserType(), mobile,
                    false, new MobileCheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public void setAvatarImage(ImageView imageView, int accountType) {
        outer.loginConfig.getOptions(accountType).loadAvatar(outer.activity, outer.intentData.getGameId(), imageView);
    }

    /** Back goes to the previous login page first; at the first page it cancels the login. */
    @Override
    public void onCancel() {
        if (outer.loginView != null && outer.loginView.isLoginPending()) {
            outer.loginView.onBackPressed();
            return;
        }
        outer.finishWithResult(new CancelIntent());
    }

    @Override
    public void setPageIndex(int errorCode) {
        outer.handleErrorCode(errorCode);
    }

    @Override
    public void setPrivacyChecked(boolean checked) {
        FilterConfig config = outer.storage.getPrefStore().getFilterConfig();
        // Checked stores filter level 1 and unchecked stores 2. The choice is logged as agree or
        // disagree.
        config.level = checked ? 1 : 2;
        outer.storage.getPrefStore().saveFilterConfig(config);
        StatsTracker.getInstance().trackClick(outer.activity, checked ? "agree" : "disagree");
    }

    @Override
    public void showPrivacyRule() {
        outer.openLink(ActionType2.ActionKind.GLOBAL_PRIVACY_RULE);
        StatsTracker.getInstance().trackClick(outer.activity, "privacy_rule");
    }

    @Override
    public void onLoginSuccess() {
        ActivityLauncher.launch(outer.activity, ActivityLauncher.ActivityType.RegistrationActivity, outer.intentData.withoutCallback(), null, 8);
    }

    @Override
    public void restoreState() {

    }

    @Override
    public void showDialogWithCallback(String userName, String password, LoginFailureCallback callback) {
        // Checks run in order: empty account, then non-email account, then empty password. Only
        // input passing all three reaches CreateAccountTask.
        if (TextUtils.isEmpty(userName)) {
            outer.toast(PluginFacade.getText(outer.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!AccountUtils.isEmail(userName)) {
            outer.toast(AccountUtils.getGameString(outer.activity, outer.intentData.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        } else if (TextUtils.isEmpty(password)) {
            outer.toast(PluginFacade.getText(outer.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            new CreateAccountTask(outer.activity, outer.intentData.getGameId(), outer.intentData.getUserType(), outer.intentData.createRequest(), userName, password,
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
        lastQrLoginHandler = qrLoginHandler;
        ActivityLauncher.launch(outer.activity, ActivityLauncher.ActivityType.QrCodeLoginActivity, new QrLoginData(outer.intentData.withoutCallback(), qrLoginHandler), null, 6);
    }

    /** The QR login page asked for another try: it opens again with the same handler. */
    @Override
    public void retryQrLogin() {
        if (lastQrLoginHandler != null) {
            onLoginResult(lastQrLoginHandler);
        }
    }

    @Override
    public boolean isActive() {
        // Always reports inactive.
        return false;
    }

    @Override
    public void showWarning(String mobile) {
        // Same empty check as showMessage, but no last login type is recorded. The lookup uses
        // CheckAccountTask and reports to Mobile2CheckCallback.
        if (PhoneInputController.isPhoneEmpty(mobile)) {
            outer.toast(PluginFacade.getText(outer.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new CheckAccountTask(outer.activity,
                    outer.intentData.getGameId(), outer.intentData.getUserType(), mobile,
                    false, new Mobile2CheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public void clearAccounts() {
        outer.openAppealPage(1);
    }

    @Override
    public void onAccountRemoved(AccountRecord record) {
        // A null record is ignored. The in-memory removal and the cleanup task run only when a
        // list was loaded.
        if (record == null) {
            return;
        }
        if (outer.accountList != null) {
            outer.accountList.accounts.remove(record);
            new LoginInfoCleanupTask(outer.activity, outer.intentData.getGameId(), outer.intentData.getUserType(), record, false).execute();
        }
        // The login state is reset when there is no list or the last record was just removed.
        if (outer.accountList == null || outer.accountList.accounts.isEmpty()) {
            outer.loginView.resetLoginState();
        }
    }

    @Override
    public void startActivityIntent(ActivityResult2 activityIntent) {
        outer.finishWithResult(activityIntent);
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener callback, String confirmText, DialogInterface.OnClickListener listener, boolean flag) {
        outer.getDialogHelper().createDialog(title, message, callback, confirmText, listener, flag);
    }

    @Override
    public void navigateToRegister() {
        outer.openLink(ActionType2.ActionKind.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackClick(outer.activity, "service_rule");
    }

    @Override
    public void showAlertMessage(String service) {
        outer.openWebLink(service);
        StatsTracker.getInstance().trackClick(outer.activity, "other_rule");
    }

    @Override
    public void openUrl(String url) {
        // rememberAccount is whatever the latest prefetch or the intent's one-pass data set, or
        // false if neither did.
        new OnePassLoginTask(outer.activity, outer.intentData.getGameId(),
                outer.intentData.getUserType(), outer.intentData.createRequest(), outer.rememberAccount, url, 5, new RelatedLoginCallback2(this)).execute();
    }
}
