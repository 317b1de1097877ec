/*
 * Runs after the shared error handling of a saved-account login and picks the next step. It
 * rereads the stored account. A missing record or a deletion error shows a message and forces a
 * refresh of the login view. Otherwise the stored token is copied onto the account, and the user
 * either sees the error or is sent into a fresh login for that login type.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;

class LoginErrorCallback implements ServiceLocator.DoneCallback {

    final AccountLoginCallback accountCallback;
    final String message;
    /**
     * Checked against the two deletion codes to decide whether the deletion branch applies.
     */
    final TaskCallback.TaskError error;

    LoginErrorCallback(AccountLoginCallback accountCallback, String message, TaskCallback.TaskError error) {
        this.accountCallback = accountCallback;
        this.message = message;
        this.error = error;
    }

    @Override
    public void onDone() {
        // Reread by userId, because the shared handling may have changed or removed the stored
        // account.
        final AccountRecord record = accountCallback.presenter.accountStorage.getAccountStore().getAccount(accountCallback.account.userId);
        // handleDeletedAccount returns true whenever record is null, so the lines below only run
        // with a non-null record.
        if (handleDeletedAccount(record)) {
            return;
        }
        // The stored token replaces the in-memory one and drives the choice below.
        accountCallback.account.token = record.token;
        // Example: with the entrance enabled for the login type and a null or empty stored token,
        // loginWithAccount runs with the message. A non-empty token or a disabled entrance only
        // shows the message.
        if (!accountCallback.presenter.serverResponseCache.isEntranceEnabled(accountCallback.presenter.activity, accountCallback.account.loginType) || !TextUtils.isEmpty(accountCallback.account.token)) {
            accountCallback.presenter.toast(message);
        } else {
            accountCallback.presenter.loginWithAccount(accountCallback.account, message);
        }
    }

    /**
     * Returns false only for an existing record with an error other than the two deletion codes.
     * In every other case it reports the problem, refreshes the view in forced mode and returns
     * true.
     */
    private boolean handleDeletedAccount(AccountRecord record) {
        if (record != null && error != TaskCallback.TaskError.ERR_ACCOUNT_IN_DELETION
                && error != TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
            return false;
        }
        // A guest account (login type 2) that has been deleted gets a modal alert. Deletion in
        // progress, other login types and a missing record get a toast.
        if (accountCallback.account.loginType == 2 && error == TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
            new Alerter2(accountCallback.presenter.activity).showMessage(PluginFacade.getText(
                    accountCallback.presenter.activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                    PluginFacade.getText(accountCallback.presenter.activity, R.string.netease_mpay__ok));
        } else {
            accountCallback.presenter.toast(message);
        }
        // The forced refresh reloads the account list, and with an existing view it shows the user
        // login page, so a deleted account drops out of the list.
        accountCallback.presenter.refreshLoginViewForced();
        return true;
    }
}
