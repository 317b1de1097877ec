/*
 * Turns the LoginContentView actions of PhoneLoginActivity into work, reading the activity's
 * intentData, accountResponse and contentView. A mobile number goes to QueryAccountTask with
 * PhoneCheckCallback, and an email and password go to CreateAccountTask with
 * PasswordLoginCallback. Other login options and registration start new activities with
 * intentData.withoutCallback(). Input and network checks run first and only toast on failure, so
 * no task starts.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.task.CreateAccountTask;
import com.netease.mpay.task.QueryAccountTask;
import com.netease.mpay.view.content.LoginContentView;
import com.netease.mpay.view.subview.UrsLoginSubView;
import com.netease.mpay.view.widget.PhoneInputController;
import com.netease.mpay.widget.ActivityUtil;

class PhoneLoginListener implements LoginContentView.ContentListener {
    final PhoneLoginActivity loginActivity;
    PhoneLoginListener(PhoneLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onThirdPartyLogin(View rootView, TextView statusText, LoginEntrance entrance) {
        entrance.setEntrance(loginActivity.activity, loginActivity.intentData.getGameId(), rootView, statusText);
    }

    @Override
    public void onBack() {
        loginActivity.navigateToStart();
    }

    @Override
    public void onOptionClick(int id) {
        if(!ActivityUtil.isNetworkConnected(loginActivity.activity)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__network_err_server_read));
            return;
        }
        // The option id is passed on as the login type, and only after a network connection is
        // confirmed.
        ServiceLocator.getInstance().startLoginByType(loginActivity.activity, loginActivity.intentData.withoutCallback(), id, 10);
    }

    @Override
    public void onMobileSubmit(String mobile) {
        // An empty number is stopped here, before any server query.
        if(PhoneInputController.isPhoneEmpty(mobile)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
            return;
        }
        // PhoneCheckCallback keeps the number so the later mobile login launch can pass it on.
        new QueryAccountTask(loginActivity.activity, loginActivity.intentData.getGameId(), loginActivity.intentData.getUserType(), mobile, true,
                new PhoneCheckCallback(this, mobile)).execute();
    }

    @Override
    public void onRegister() {
        ActivityLauncher.launch(loginActivity.activity, ActivityLauncher.ActivityType.RegistrationActivity, loginActivity.intentData.withoutCallback(), null, 8);
    }

    @Override
    public void onPause() {

    }

    @Override
    public String getServerText(int entryId) {
        // accountResponse is set in PhoneLoginActivity.onCreate, so this works only after it; the
        // text comes from the entrance with this id.
        return loginActivity.accountResponse.getEntrance(entryId).getText(loginActivity.activity);
    }

    @Override
    public void refreshView() {
        loginActivity.contentView.refresh();
    }

    @Override
    public void onPasswordLogin(String account, String password, final UrsLoginSubView.LoginFailureCallback failureCallback) {
        // Checks run in order and stop at the first failure: empty account, account not an email,
        // empty password; e.g. "abc" with any password gets the format-error toast. None of them
        // calls failureCallback.
        if(TextUtils.isEmpty(account)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }

        if(!AccountUtils.isEmail(account)) {
            loginActivity.toast(AccountUtils.getGameString(loginActivity.activity, loginActivity.intentData.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            return;
        }

        if(TextUtils.isEmpty(password)) {
            loginActivity.toast(PluginFacade.getText(loginActivity.activity, R.string.netease_mpay__login_input_login_password));
            return;
        }

        // Only PasswordLoginCallback reports to failureCallback, and only when the task reports an
        // error.
        new CreateAccountTask(loginActivity.activity, loginActivity.intentData.getGameId(), loginActivity.intentData.getUserType(), loginActivity.intentData.createRequest(), account, password, new PasswordLoginCallback(this, failureCallback)).execute();
    }

    @Override
    public boolean needsVerify() {
        return false;
    }

    @Override
    public void showError(String message) {
        loginActivity.toast(message);
    }

    @Override
    public void onSwitchAccount() {
        loginActivity.openAppealPage(1);
    }
}
