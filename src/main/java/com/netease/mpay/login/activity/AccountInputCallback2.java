/*
 * Carries a token typed into the migrate view back into the cloud migrate login when
 * DouYinCloudTaskCallback.onVerifyRequired raised the prompt.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.view.content.login.TokenListener;

class AccountInputCallback2 implements TokenListener {

    final DouYinCloudTaskCallback taskCallback;

    AccountInputCallback2(DouYinCloudTaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    public void onToken(String token) {
        // The ticket argument is empty. The token and the one-time ticket from LoginContext go in
        // MigrateData, as in AccountInputCallback.
        taskCallback.cloudLogin.doDouYinCloudLogin("",
                new MigrateLoginTask.MigrateData(token, LoginContext.getInstance().getDouYinOneTimeTicket()));
    }
}
