/*
 * Result with fixed code 1010 carrying one chosen SignMethod as a Parcelable. A null method is not
 * written. The Intent constructor delegates to the main one with whatever getParcelable returns,
 * so the code is set in one place.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodIntent extends ActivityResult2 {

    public SignMethodsResp.SignMethod signMethod;

    public SignMethodIntent(SignMethodsResp.SignMethod signMethod) {
        super(1010);

        this.signMethod = signMethod;
    }

    @Override
    void fillBundle(Bundle bundle) {
        if (signMethod != null) {
            IntentData.putParcelable(bundle, IntentKey.SIGN_METHOD, signMethod);
        }
    }

    protected SignMethodIntent(Intent intent) {
        this((SignMethodsResp.SignMethod) IntentData.getParcelable(intent, IntentKey.SIGN_METHOD));
    }
}
