/*
 * Receives the AutoLoginTask result when an account picked on the login page is verified. Success
 * and failure are both passed to the service locator with the intent stripped of its callback.
 * After a success, the result comes back through ActivityResultForwarder to the presenter's
 * onActivityResult. After a failure, AccountErrorCallback decides whether to retry, reload or show
 * a toast.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback.TaskError;

class SwitchLoginCallback implements BaseLoginTask.LoginResultCallback {
    final LoginPresenter presenter;
    final AccountRecord account;

    SwitchLoginCallback(LoginPresenter presenter, AccountRecord account) {
        this.presenter = presenter;
        this.account = account;
    }

    @Override
    public void onComplete(LoginResp response) {
        ServiceLocator.getInstance().handleLoginResponse(presenter.activity, presenter.intentData.withoutCallback(),
                response, null, 4,
                new ActivityResultForwarder(this));
    }

    @Override
    public void onError(TaskError error, String message) {
        // AccountErrorCallback keeps this error and message so that it can choose its branch and
        // reuse the message in a toast or a retry.
        ServiceLocator.getInstance().handleTaskError(presenter.activity, presenter.intentData.withoutCallback(),
                error, account, null, 4,
                new AccountErrorCallback(this, error, message));
    }
}
