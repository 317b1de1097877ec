/*
 * Carries a token typed into the migrate view back into the cloud migrate login when
 * MigrateCallback raised the prompt, that is, after a password login asked for verification.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login.LoginContext;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.view.content.login.TokenListener;

class AccountInputCallback implements TokenListener {

    final MigrateCallback migrateCallback;

    AccountInputCallback(MigrateCallback migrateCallback) {
        this.migrateCallback = migrateCallback;
    }

    @Override
    public void onToken(String token) {
        // The ticket argument is empty. The token and the stored one-time ticket from LoginContext
        // travel in MigrateData instead.
        migrateCallback.dialogCallback.taskCallback.cloudLogin.doDouYinCloudLogin("",
                new MigrateLoginTask.MigrateData(token, LoginContext.getInstance().getDouYinOneTimeTicket()));
    }
}
