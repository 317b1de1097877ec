/*
 * AuthIntent that carries doulink auth data plus a DeviceIdCallback. The callback crosses the
 * bundle only as a numeric id into the shared doulinkCallbacks registry. Only an Intent-based
 * constructor exists, so instances are always read from an incoming Intent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.callback.DeviceIdCallback;

/**
 * @see AuthIntent
 */
public class DoulinkAuthIntent extends AuthIntent {

    public String doulinkAuthData;
    public DeviceIdCallback doulinkCallback;
    public long doulinkCallbackId;

    public DoulinkAuthIntent(Intent intent) {
        super(intent);

        this.doulinkAuthData = IntentData.getString(intent, IntentKey.DOULINK_AUTH_DATA);
        this.doulinkCallbackId = IntentData.getLong(intent, IntentKey.DOULINK_AUTH_CALLBACK_ID);
        // An id of -1 means no callback. Otherwise the callback object is looked up by id in
        // doulinkCallbacks.
        this.doulinkCallback = doulinkCallbackId == -1L ? null : (DeviceIdCallback) ServiceLocator.getInstance().doulinkCallbacks.get(doulinkCallbackId);
    }


    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putString(bundle, IntentKey.DOULINK_AUTH_DATA, doulinkAuthData);
        // With id -1 the key is left out of the bundle; otherwise the value goes in through
        // Bundle.putLong with the key's string rather than through an IntentData helper.
        if (doulinkCallbackId != -1L) {
            bundle.putLong(IntentKey.DOULINK_AUTH_CALLBACK_ID.keyString(), doulinkCallbackId);
        }
    }
}
