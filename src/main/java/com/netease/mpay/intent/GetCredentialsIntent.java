package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.ServiceLocator;

import java.util.HashMap;

/**
 * Passing a null auth callback keeps callbackId at -1, so only the credentials callback id is
 * written.
 */
public class GetCredentialsIntent extends AuthIntent {

    public GetCredentialsCallback callback4;
    public long callbackId4;

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (callbackId4 != -1) {
            bundle.putLong(IntentKey.GET_CREDENTIALS_CALLBACK_ID.keyString(), callbackId4);
        }
    }

    public GetCredentialsIntent(CommonData data, GetCredentialsCallback callback) {
        super(data, null, null, false);
        callbackId4 = callback == null ? -1 : ServiceLocator.getInstance().credentialsCallbacks.put(callback);
        callback4 = callback;
    }

    public GetCredentialsIntent(Intent intent) {
        super(intent);
        callbackId4 = getLong(intent, IntentKey.GET_CREDENTIALS_CALLBACK_ID);
        callback4 = callbackId4 != -1 ? (GetCredentialsCallback) ServiceLocator.getInstance().credentialsCallbacks.get(callbackId4) : null;
    }

    /**
     * Bypasses resolveResult, so there is no token check or security reminder. Only a
     * CredentialsActivityResult counts as success; anything else reports GET_CREDENTIAL_FAILED.
     * The activity is finished whether or not a callback exists.
     */
    @Override
    public void finishAuth(Activity activity, ActivityResult2 result) {
        if (callback4 != null) {
            if (result instanceof CredentialsActivityResult) {
                final String uid = ((CredentialsActivityResult)result).credentialsCode;
                HashMap<String, String> extras = new HashMap<String, String>(){{
                    // The map holds a single entry, "code", set to the credentials code.
                    put("code", uid);
                }};
                callback4.onSuccess(extras);
            } else {
                callback4.onFail(GetCredentialsErrCode.GET_CREDENTIAL_FAILED);
            }
        }
        result.finishActivity(activity);
    }
}
