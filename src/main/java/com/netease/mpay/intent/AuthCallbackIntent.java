/*
 * Passes an authentication callback to another activity by id. The constructor puts it into the
 * shared authCallbacks registry and keeps the returned id, only that id goes into the bundle, and
 * the Intent constructor looks the object up again by id. An id of -1 stands for no callback.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ServiceLocator;

public class AuthCallbackIntent extends IntentData {
    public long callbackId;
    public AuthenticationCallback callback;

    public AuthCallbackIntent(CommonData commonData, AuthenticationCallback callback) {
        super(commonData);
        callbackId = callback == null ? -1 : ServiceLocator.getInstance().authCallbacks.put(callback);
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        if (callbackId != -1) {
            // With no callback the key is left out entirely.
            bundle.putLong(IntentKey.AUTH_CALLBACK_ID.keyString(), callbackId);
        }
    }

    public AuthCallbackIntent(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentKey.AUTH_CALLBACK_ID);
        callback = callbackId != -1 ? (AuthenticationCallback) ServiceLocator.getInstance().authCallbacks.get(callbackId) : null;
    }
}
