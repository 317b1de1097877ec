/*
 * Sends a force flag and a message to the realname screen along with its callback; the shorter
 * constructor sets force to false and message to null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.SetRealnameCallback;

/**
 * Carries realname prompt settings. The callback travels as an id from realnameCallbacks.
 */
public class SetRealnameData extends IntentData {
    public SetRealnameCallback callback;
    public boolean force;
    public String message;

    public SetRealnameData(boolean force, String message, CommonData commonData, SetRealnameCallback callback) {
        super(commonData);
        this.callback = callback;
        this.force = force;
        this.message = message;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // Message and force are written only with a callback; for example force true and message
        // "x" with a null callback arrive as force false and message null.
        if (this.callback != null) {
            putLong(bundle, IntentKey.SET_REALNAME_CALLBACK,
                    ServiceLocator.getInstance().realnameCallbacks.put(this.callback));
            putString(bundle, IntentKey.SET_REALNAME_MSG, this.message);
            putBoolean(bundle, IntentKey.SET_REALNAME_FORCE, this.force);
        }
    }

    public SetRealnameData(CommonData commonData, SetRealnameCallback callback) {
        super(commonData);
        this.callback = callback;
        this.force = false;
        this.message = null;
    }

    public SetRealnameData(Intent intent) {
        super(intent);
        long callbackId = getLong(intent, IntentKey.SET_REALNAME_CALLBACK);
        // The -1 of a missing key gives a null callback.
        this.callback = (callbackId != -1) ? (SetRealnameCallback)
                ServiceLocator.getInstance().realnameCallbacks.get(callbackId) : null;
        this.message = getString(intent, IntentKey.SET_REALNAME_MSG);
        this.force = getBoolean(intent, IntentKey.SET_REALNAME_FORCE);
    }
}
