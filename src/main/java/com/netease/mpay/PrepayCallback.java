/*
 * Finishes a prepay once SecurityStateTask reports the account as verified. It calls the API's
 * prepay executor with the PrepayRunnable's extra data and request code and the captured account.
 * A logout report does nothing.
 */
package com.netease.mpay;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.SecurityStateTask;

class PrepayCallback implements SecurityStateTask.SecurityCallback {
    final PrepayRunnable runnable;
    final AccountRecord account;

    PrepayCallback(PrepayRunnable prepayRunnable, AccountRecord accountRecord) {
        runnable = prepayRunnable;
        account = accountRecord;
    }

    @Override
    public void onVerified() {
        runnable.api.prepayExecutor.prepay(runnable.extra, account, runnable.requestCode);
    }

    @Override
    public void onLogout() {

    }
}
