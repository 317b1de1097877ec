/*
 * Return button on the login-error dialog: it finishes the owner's auth with a PlainAckIntent, the
 * same outcome as an error with no message.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.PlainAckIntent;

class ReturnListener implements DialogInterface.OnClickListener {
    final LoginCallback callback;
    ReturnListener(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AuthIntent) callback.owner.intentData).finishAuth(callback.owner.activity, new PlainAckIntent());
    }
}
