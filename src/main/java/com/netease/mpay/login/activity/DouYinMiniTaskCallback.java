/*
 * Receives the outcomes of a mini migrate login started by DouYinMiniLogin.doDouYinMiniLogin. A
 * failed migration opens the verify view with DialogCallback2. An expired ticket opens the service
 * rule dialog, and agreeing there retries with the stored ticket. Success finishes the page and an
 * error shows a toast. Each of the handled non-success branches first makes the content visible.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.ServerException.ChannelMigrateInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class DouYinMiniTaskCallback implements MigrateLoginTask.MigrateLoginCallback {

    final LoginPresenter2.DouYinMiniLogin miniLogin;
    /**
     * The ticket the task was started with, reused by ServiceRuleCallback3 for the retry.
     */
    final String ticket;

    DouYinMiniTaskCallback(LoginPresenter2.DouYinMiniLogin miniLogin, String ticket) {
        this.miniLogin = miniLogin;
        this.ticket = ticket;
    }

    @Override
    public void onVerifyRequired(ChannelMigrateInfo migrationInfo) {

    }

    @Override
    public void onMigrateFailed(String title, String content) {
        miniLogin.presenter.hideLoading();
        // The title is used by DialogCallback2 as the phone number.
        miniLogin.presenter.loginView.showMobile2Verify(content, new DialogCallback2(this, title));
    }

    @Override
    public void onTicketExpired(String message) {
        miniLogin.presenter.hideLoading();
        new ServiceRuleDialog(miniLogin.presenter.activity, new ServiceRuleCallback3(this)).show();
    }

    @Override
    public void onMigrateConflict(String message, String url) {

    }

    @Override
    public void onComplete(LoginResp intentResult) {
        // Finishes the page directly while the content stays hidden.
        miniLogin.presenter.dispatchIntent(new LoginResult2(intentResult));
    }

    @Override
    public void onError(TaskCallback.TaskError errCode, String message) {
        miniLogin.presenter.hideLoading();
        miniLogin.presenter.toast(message);
    }
}
