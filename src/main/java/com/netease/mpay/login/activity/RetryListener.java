/*
 * Retry button on the login-error dialog: it calls exchangeToken again with the token and alias
 * kept by the failed LoginCallback.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
    final LoginCallback callback;
    RetryListener(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.owner.exchangeToken(callback.token, callback.alias);
    }
}
