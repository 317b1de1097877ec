/*
 * Auth request used to get a credentials code rather than complete a login. It carries its own
 * GetCredentialsCallback by registry id, with the base auth callback left null, and overrides
 * finishAuth so the outcome goes to that callback instead of through resolveResult.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.ServiceLocator;

import java.util.HashMap;

public class GetCredentialsIntent extends AuthIntent {

    public GetCredentialsCallback credentialsCallback;
    public long credentialsCallbackId;

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (credentialsCallbackId != -1) {
            bundle.putLong(IntentKey.GET_CREDENTIALS_CALLBACK_ID.keyString(), credentialsCallbackId);
        }
    }

    public GetCredentialsIntent(CommonData data, GetCredentialsCallback callback) {
        super(data, null, null, false);
        // -1 marks no callback; writeToBundle then leaves out the id key.
        credentialsCallbackId = callback == null ? -1 : ServiceLocator.getInstance().credentialsCallbacks.put(callback);
        credentialsCallback = callback;
    }

    public GetCredentialsIntent(Intent intent) {
        super(intent);
        credentialsCallbackId = getLong(intent, IntentKey.GET_CREDENTIALS_CALLBACK_ID);
        credentialsCallback = credentialsCallbackId != -1 ? (GetCredentialsCallback) ServiceLocator.getInstance().credentialsCallbacks.get(credentialsCallbackId) : null;
    }

    @Override
    public void finishAuth(Activity activity, ActivityResult2 result) {
        if (credentialsCallback != null) {
            if (result instanceof CredentialsActivityResult) {
                final String uid = ((CredentialsActivityResult)result).credentialsCode;
                HashMap<String, String> extras = new HashMap<String, String>(){{
                    put("code", uid);
                }};
                credentialsCallback.onSuccess(extras);
            } else {
                credentialsCallback.onFail(GetCredentialsErrCode.GET_CREDENTIAL_FAILED);
            }
        }
        result.finishActivity(activity);
    }
}
