/*
 * Carries only a callback beyond the common data: toBundle registers it and writes its id, and the
 * Intent constructor looks it up again.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MobileBindCallback;

/**
 * Carries a mobile binding request. The callback travels as an id from mobileBindCallbacks.
 */
public class SetRelatedMobileData extends IntentData {
    public SetRelatedMobileData(CommonData commonData, MobileBindCallback callback) {
        super(commonData);
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // A null callback leaves the key out; the reader's getLong then gives -1 and the callback
        // stays null.
        if (this.callback != null) {
            long callbackId = ServiceLocator.getInstance().mobileBindCallbacks.put(this.callback);
            putLong(bundle, IntentKey.SET_RELATED_MOBILE_CALLBACK, callbackId);
        }
    }

    public SetRelatedMobileData(Intent intent) {
        super(intent);
        long callbackId = getLong(intent, IntentKey.SET_RELATED_MOBILE_CALLBACK);
        this.callback = (callbackId != -1) ?
                (MobileBindCallback) ServiceLocator.getInstance().mobileBindCallbacks.get(callbackId) : null;
    }

    public MobileBindCallback callback;
}
