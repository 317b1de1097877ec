/*
 * Handles the verify view shown when a cloud migrate login fails. A typed password or a confirmed
 * captcha runs AccountPasswordLoginTask, and a code request runs PhoneVerifyTask. Their results go
 * to MigrateCallback and VerifyCallback, which reach the presenter again through
 * taskCallback.cloudLogin.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.task.AccountPasswordLoginTask;
import com.netease.mpay.task.PhoneVerifyTask;
import com.netease.mpay.view.content.login.VerifyListener;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class DialogCallback implements VerifyListener {

    final DouYinCloudTaskCallback taskCallback;
    /**
     * Set from the title argument of DouYinCloudTaskCallback.onMigrateFailed, and sent as the
     * phone number to both tasks.
     */
    final String phone;

    DialogCallback(DouYinCloudTaskCallback taskCallback, String phone) {
        this.taskCallback = taskCallback;
        this.phone = phone;
    }

    /**
     * The string from the view is submitted as the password, with no dialog to dismiss afterwards.
     */
    @Override
    public void onSendCode(String password) {
        submitPasswordLogin(password, null);
    }

    @Override
    public void onVerifyResult(MobileSmsLoginView.SendCodeResultCallback callback) {
        // The view's send-code callback rides along in VerifyCallback so success or failure can be
        // reported back. A captcha demand instead opens a dialog, and confirming it calls
        // submitPasswordLogin.
        new PhoneVerifyTask(taskCallback.cloudLogin.presenter.activity, ((ActionIntent) taskCallback.cloudLogin.presenter.intentData).getGameId(),
                ((ActionIntent) taskCallback.cloudLogin.presenter.intentData).getUserType(), phone, new VerifyCallback(this, callback)).execute();
    }

    /**
     * The dialog is null when called from onSendCode and set on the captcha path, where the
     * password is null. MigrateCallback dismisses a non-null dialog when the login ends.
     */
    final void submitPasswordLogin(String password, Dialog dialog) {
        new AccountPasswordLoginTask(taskCallback.cloudLogin.presenter.activity, ((ActionIntent) taskCallback.cloudLogin.presenter.intentData).getGameId(), ((ActionIntent) taskCallback.cloudLogin.presenter.intentData).getUserType(),
                ((ActionIntent) taskCallback.cloudLogin.presenter.intentData).createRequest(), phone, password, new MigrateCallback(this, dialog)).execute();
    }
}
