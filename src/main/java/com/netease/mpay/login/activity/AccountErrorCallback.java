package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.widget.Alerter2;

/**
 * Decides what to do after the flow manager has handled a failed account verification.
 */
class AccountErrorCallback implements ServiceLocator.DoneCallback {
    final SwitchLoginCallback outer;
    final TaskError error;
    final String message;

    AccountErrorCallback(SwitchLoginCallback outer, TaskError error, String message) {
        this.outer = outer;
        this.error = error;
        this.message = message;
    }

    @Override
    public void onDone() {
        // The record is reread because the error handling may have removed or updated it.
        AccountRecord changed = outer.outer.storage.getAccountStore().getAccount(outer.account.userId);
        // A removed record or a deletion error forces a reload, so the account disappears from the
        // list.
        if (changed == null ||
                error == TaskError.ERR_ACCOUNT_IN_DELETION ||
                error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {

            // account type 2 is the guest account
            if (outer.account.loginType == 2 && error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                new Alerter2(outer.outer.activity).showMessage(PluginFacade.getText(outer.outer.activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                        PluginFacade.getText(outer.outer.activity, R.string.netease_mpay__ok));
            } else {
                outer.outer.toast(message);
            }
            outer.outer.forceReloadLoginView();
        } else {
            // Otherwise the stored token is copied onto the account.
            outer.account.token = changed.token;
            // A retry happens only when the type is enabled and no token remains. The error
            // message is passed on as the reason.
            if (outer.outer.loginConfig != null && outer.outer.loginConfig.isEntranceEnabled(outer.outer.activity, outer.account.loginType) && TextUtils.isEmpty(outer.account.token)) {
                outer.outer.loginWithAccount(outer.account, message);
            } else {
                outer.outer.toast(message);
            }
        }
    }
}
