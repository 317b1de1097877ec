/*
 * Adds nothing to the common data but a callback id; sender and receiver reach the same
 * signPayChannelCallbacks registry through ServiceLocator.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;

/**
 * Carries a sign pay channel request. The callback travels as an id from signPayChannelCallbacks.
 */
public class SignPayChannelData extends IntentData {
    public SignPayChannelCallback callback;

    public SignPayChannelData(CommonData commonData, SignPayChannelCallback callback) {
        super(commonData);
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // Writes -1 explicitly for no callback, and each toBundle call runs put again for a
        // present one.
        putLong(bundle, IntentKey.SIGN_PAY_CHANNEL_CALLBACK, null != this.callback ?
                ServiceLocator.getInstance().signPayChannelCallbacks.put(this.callback) : -1);
    }

    public SignPayChannelData(Intent intent) {
        super(intent);
        long callbackId = getLong(intent, IntentKey.SIGN_PAY_CHANNEL_CALLBACK);
        // -1 maps to a null callback.
        this.callback = callbackId != -1 ? (SignPayChannelCallback)
                ServiceLocator.getInstance().signPayChannelCallbacks.get(callbackId) : null;
    }
}
