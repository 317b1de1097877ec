/*
 * Handles a successful phone binding reported by the SMS send task by calling finishAuth with a
 * CancelActivityResult and then toasting the bound number.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.task.SmsSendTask;

class BindCallback extends SmsSendTask.BindCallback {

    final ContentListener listener;

    BindCallback(ContentListener listener, String preferAccount) {
        super(preferAccount);
        this.listener = listener;
    }

    @Override
    public void onBindSuccess(String mobile) {
        // finishAuth runs before the toast, so the bound number is shown only after the flow has
        // been handed its result.
        listener.loginActivity.intentData.finishAuth(listener.loginActivity.activity, new CancelActivityResult());
        listener.loginActivity.toast(mobile);
    }
}
