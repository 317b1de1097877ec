/*
 * Receives the balance fetched by DepositAmountPresenter.loadBalance. On success it stores the
 * balance in the presenter, then draws the deposit options on the first load or only updates the
 * balance label on later loads. On failure it hands the error to the presenter's handleTaskError
 * with a DepositBalanceErrorListener.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.task.RealnameStatusTask;
import com.netease.mpay.task.core.TaskCallback;

class DepositBalanceCallback implements RealnameStatusTask.StatusCallback {
    final DepositAmountPresenter presenter;
    final boolean initialLoad;

    DepositBalanceCallback(DepositAmountPresenter presenter, boolean initialLoad) {
        this.presenter = presenter;
        this.initialLoad = initialLoad;
    }

    @Override
    public void onStatusResult(AccountInfoResp accountInfoResp) {
        // A missing balance becomes null, not zero.
        presenter.orderAmount = accountInfoResp.balance != null ? Integer.valueOf(accountInfoResp.balance) : null;
        if (initialLoad) {
            presenter.showDepositOptions();
        } else {
            presenter.refreshBalanceText();
        }

    }

    @Override
    public void onStatusError(TaskCallback.TaskError errorCode, String message) {
        presenter.handleTaskError(errorCode, message,
                new DepositBalanceErrorListener(this, message));
    }
}
