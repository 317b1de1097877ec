/*
 * Passes the outcome of a saved-account token login to the shared response and error handling,
 * which then returns the result to the presenter or hands the error to LoginErrorCallback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Result handler for the AutoLoginTask started by loginWithAccount. Both outcomes pass through
 * ServiceLocator with code 4.
 */
class AccountLoginCallback implements BaseLoginTask.LoginResultCallback {

    final LoginPresenter2 presenter;
    final AccountRecord account;

    AccountLoginCallback(LoginPresenter2 presenter, AccountRecord account) {
        this.presenter = presenter;
        this.account = account;
    }

    @Override
    public void onComplete(LoginResp rawData) {
        // The result reaches the presenter through ResultCallback2, which forwards it to
        // onActivityResult. The intent is passed without its callback.
        ServiceLocator.getInstance().handleLoginResponse(presenter.activity, ((ActionIntent) presenter.intentData).withoutCallback(),
                rawData, null, 4, new ResultCallback2(this));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        // The account record goes along with the error. When the shared handling is done,
        // LoginErrorCallback chooses between a toast and a fresh login, using the original message
        // and error code.
        ServiceLocator.getInstance().handleTaskError(presenter.activity, ((ActionIntent) presenter.intentData).withoutCallback(),
                errCode, account, null, 4, new LoginErrorCallback(this, message, errCode));
    }
}
