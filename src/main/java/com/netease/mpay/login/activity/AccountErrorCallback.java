/*
 * Runs once the service locator has handled a failed auto-login for an account picked on the login
 * page, and decides what the page does next. It reads the stored record again by user id. When
 * that record is gone, or the error says the account is being or has been deleted, it shows a
 * message and forces the login view to reload. Otherwise it copies the stored token onto the
 * account and either retries the login or only shows a toast.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.widget.Alerter2;

class AccountErrorCallback implements ServiceLocator.DoneCallback {
    final SwitchLoginCallback switchCallback;
    final TaskError error;
    final String message;

    AccountErrorCallback(SwitchLoginCallback switchCallback, TaskError error, String message) {
        this.switchCallback = switchCallback;
        this.error = error;
        this.message = message;
    }

    @Override
    public void onDone() {
        // The record is looked up fresh instead of being taken from switchCallback.account, so
        // null here means the store no longer holds this user id.
        AccountRecord changed = switchCallback.presenter.storage.getAccountStore().getAccount(switchCallback.account.userId);
        if (changed == null ||
                error == TaskError.ERR_ACCOUNT_IN_DELETION ||
                error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {

            // account type 2 is the guest account
            if (switchCallback.account.loginType == 2 && error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                new Alerter2(switchCallback.presenter.activity).showMessage(PluginFacade.getText(switchCallback.presenter.activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                        PluginFacade.getText(switchCallback.presenter.activity, R.string.netease_mpay__ok));
            } else {
                switchCallback.presenter.toast(message);
            }
            // Forcing the reload rebuilds the login parameters and returns an existing view to the
            // user login page instead of opening a second view.
            switchCallback.presenter.forceReloadLoginView();
        } else {
            switchCallback.account.token = changed.token;
            // A retry needs a non-null config, an enabled entrance for this login type and an
            // empty stored token; any other case only shows the toast. loginWithAccount then picks
            // its own route from the account.
            if (switchCallback.presenter.loginConfig != null && switchCallback.presenter.loginConfig.isEntranceEnabled(switchCallback.presenter.activity, switchCallback.account.loginType) && TextUtils.isEmpty(switchCallback.account.token)) {
                switchCallback.presenter.loginWithAccount(switchCallback.account, message);
            } else {
                switchCallback.presenter.toast(message);
            }
        }
    }
}
