/*
 * Auth request with no auth callback, designated uid or guest bind, carrying a load-action string
 * and a BackgroundAuthenticationCallback. The background callback travels by registry id like the
 * others, but it is put into the registry when the bundle is written rather than at construction.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.ServiceLocator;

public class BackgroundLoginIntent extends AuthIntent {
    public String loginLoadAction;
    public BackgroundAuthenticationCallback backgroundCallback;

    public BackgroundLoginIntent(CommonData commonData, String loginLoadAction, BackgroundAuthenticationCallback backgroundCallback) {
        super(commonData, null, null, false);
        this.loginLoadAction = loginLoadAction;
        this.backgroundCallback = backgroundCallback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.LOGIN_LOAD_ACTION, loginLoadAction);
        if (backgroundCallback != null) {
            // put is called again on every writeToBundle, so each bundle built holds the id from
            // its own call.
            putLong(bundle, IntentKey.BACKGROUND_AUTH_CALLBACK_ID, ServiceLocator.getInstance().backgroundAuthCallbacks.put(backgroundCallback));
        }
    }

    public BackgroundLoginIntent(Intent intent) {
        super(intent);
        loginLoadAction = getString(intent, IntentKey.LOGIN_LOAD_ACTION);
        long callbackId = getLong(intent, IntentKey.BACKGROUND_AUTH_CALLBACK_ID);
        // An id of -1 leaves the background callback null.
        backgroundCallback = callbackId != -1 ? (BackgroundAuthenticationCallback)ServiceLocator.getInstance().backgroundAuthCallbacks.get(callbackId) : null;
    }
}
