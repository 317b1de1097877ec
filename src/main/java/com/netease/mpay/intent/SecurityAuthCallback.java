/*
 * Completes a login held back by the security-message dialog: when the message center reports
 * onDialogFinish, it shows the welcome and reports success through the listener's AuthIntent, then
 * finishes the activity with the listener's result.
 */
package com.netease.mpay.intent;

import com.netease.mpay.BaseAuthenticationCallback;

class SecurityAuthCallback extends BaseAuthenticationCallback {
    final SecurityClickListener listener;

    SecurityAuthCallback(SecurityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDialogFinish() {
        listener.authIntent.showLoginSuccess(listener.activity, listener.loginResult);
        listener.loginResult.finishActivity(listener.activity);
    }
}
