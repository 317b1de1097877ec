package com.netease.mpay.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.GuestRecoverActivity.OnResultCallback;

/**
 * @see IntentData
 */
public class PermissionIntent extends IntentData {

    public Uri uri;
    public OnResultCallback permissionCallback;

    public PermissionIntent(IntentData.CommonData commonData, Uri uri, OnResultCallback permissionCallback) {
        super(commonData);

        this.uri = uri;
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        IntentData.putParcelable(bundle, IntentKey.URI, uri);
        // Registration happens at write time, so each call registers the callback again. The
        // bundle holds only the slot id, which the Intent constructor looks up in permissionResultCallbacks.
        IntentData.putLong(bundle, IntentKey.PERMISSION_CALLBACK_ID, ServiceLocator.getInstance().permissionResultCallbacks.put(this.permissionCallback));
    }

    public PermissionIntent(Intent intent) {
        super(intent);

        this.uri = (Uri) IntentData.getParcelable(intent, IntentKey.URI);
        final long permissionCallbackId = IntentData.getLong(intent, IntentKey.PERMISSION_CALLBACK_ID);
        // An id of -1 stands for no callback and yields null.
        this.permissionCallback = permissionCallbackId != -1L ? (OnResultCallback) ServiceLocator.getInstance().permissionResultCallbacks.get(permissionCallbackId) : null;
    }
}
