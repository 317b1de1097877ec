/*
 * Tries an A50 login for an account within the cloud login flow. If the A50 proxy is disabled, the
 * account is null or the account lacks A50, it goes straight to the flow's retryLogin. Otherwise
 * it runs A50LoginTask with a callback that carries the API's settings and callback, the flow's
 * result callback and the request code.
 */
package com.netease.mpay;

import com.netease.mpay.bridge.a50.A50Proxy;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.A50LoginCallback;
import com.netease.mpay.task.login.A50LoginTask;

class RealnameLoginRunnable implements Runnable {
    final MpayApi.CloudLoginFlow loginFlow;
    final AccountRecord account;
    final Integer requestCode;

    RealnameLoginRunnable(MpayApi.CloudLoginFlow cloudLoginFlow, AccountRecord accountRecord, Integer requestCode) {
        loginFlow = cloudLoginFlow;
        account = accountRecord;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {

        if (!A50Proxy.getInstance().isEnabled()
                || account == null
                || !account.a50Enabled) {
            loginFlow.retryLogin(requestCode);
            return;
        }

        new A50LoginTask(loginFlow.api.activity,
                loginFlow.api.gameId,
                loginFlow.api.userName,
                false,
                new A50LoginCallback(loginFlow.api.activity,
                        loginFlow.api.gameId,
                        loginFlow.api.userName,
                        loginFlow.api.mpayConfig, loginFlow.api.authenticationCallback,
                        loginFlow.getResultCallback(),
                        requestCode,
                        new RetryRunnable(this))).execute();
    }
}
