/*
 * Receives the outcomes of a cloud migrate login task started by
 * DouYinCloudLogin.doDouYinCloudLogin. Every branch except success first makes the content visible
 * again. It then opens a follow-up step (the verify view, the service rule dialog, the migrate
 * choice or the transfer dialog) or shows the error. The follow-up classes keep a reference to
 * this object to reach cloudLogin and the ticket.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class DouYinCloudTaskCallback implements MigrateLoginTask.MigrateLoginCallback {

    final LoginPresenter2.DouYinCloudLogin cloudLogin;
    /**
     * The bridge ticket this task was started with. ServiceRuleCallback2 reuses it to rerun the
     * login after the user agrees.
     */
    final String ticket;

    DouYinCloudTaskCallback(LoginPresenter2.DouYinCloudLogin cloudLogin, String ticket) {
        this.cloudLogin = cloudLogin;
        this.ticket = ticket;
    }

    @Override
    public void onMigrateFailed(String title, String content) {
        cloudLogin.presenter.hideLoading();
        // The title is handed to DialogCallback, which uses it as the phone number for
        // verification and password login.
        cloudLogin.presenter.loginView.showMobile2Verify(content, new DialogCallback(this, title));
    }

    @Override
    public void onTicketExpired(String message) {
        cloudLogin.presenter.hideLoading();
        // Agreeing in this dialog sets hasDouYinLogin and starts the same login again with the
        // stored ticket.
        new ServiceRuleDialog(cloudLogin.presenter.activity, new ServiceRuleCallback2(this)).show();
    }

    @Override
    public void onMigrateConflict(String message, String url) {
        cloudLogin.presenter.hideLoading();
        cloudLogin.showCloudTransferService(message, url);
    }

    @Override
    public void onVerifyRequired(ChannelMigrateInfo migrationInfo) {
        cloudLogin.presenter.hideLoading();
        // A token entered after this prompt comes back through AccountInputCallback2 into a new
        // migrate login.
        cloudLogin.showCloudMigrateChoice(migrationInfo, new AccountInputCallback2(this));
    }

    @Override
    public void onComplete(LoginResp intentResult) {
        // Success finishes the page through dispatchIntent without making the content visible
        // first.
        cloudLogin.presenter.dispatchIntent(new LoginResult2(intentResult));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        cloudLogin.presenter.hideLoading();
        cloudLogin.presenter.toast(message);
    }
}
