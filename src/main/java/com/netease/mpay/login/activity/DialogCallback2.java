/*
 * Handles the verify view shown when a mini migrate login fails. A typed password or a confirmed
 * captcha runs AccountPasswordLoginTask, and a code request runs PhoneVerifyTask. Their results go
 * to MigrateCallback2 and VerifyCallback2, which reach the presenter again through
 * miniCallback.miniLogin.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.ActionIntent;
import com.netease.mpay.task.AccountPasswordLoginTask;
import com.netease.mpay.task.PhoneVerifyTask;
import com.netease.mpay.view.content.login.VerifyListener;
import com.netease.mpay.view.subview.MobileSmsLoginView;

class DialogCallback2 implements VerifyListener {

    final DouYinMiniTaskCallback miniCallback;
    /**
     * Set from the title argument of DouYinMiniTaskCallback.onMigrateFailed, and sent as the phone
     * number to both tasks.
     */
    final String phone;

    DialogCallback2(DouYinMiniTaskCallback miniCallback, String phone) {
        this.miniCallback = miniCallback;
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
        // The view's send-code callback rides along in VerifyCallback2 so its result can be
        // reported back. A captcha demand instead opens a dialog, and confirming it calls
        // submitPasswordLogin.
        new PhoneVerifyTask(miniCallback.miniLogin.presenter.activity, ((ActionIntent) miniCallback.miniLogin.presenter.intentData).getGameId(),
                ((ActionIntent) miniCallback.miniLogin.presenter.intentData).getUserType(), phone, new VerifyCallback2(this, callback)).execute();
    }

    /**
     * The dialog is null when called from onSendCode and set on the captcha path, where the
     * password is null. MigrateCallback2 dismisses a non-null dialog when the login ends.
     */
    final void submitPasswordLogin(String password, Dialog dialog) {
        new AccountPasswordLoginTask(miniCallback.miniLogin.presenter.activity, ((ActionIntent) miniCallback.miniLogin.presenter.intentData).getGameId(), ((ActionIntent) miniCallback.miniLogin.presenter.intentData).getUserType(),
                ((ActionIntent) miniCallback.miniLogin.presenter.intentData).createRequest(), phone, password, new MigrateCallback2(this, dialog)).execute();
    }
}
