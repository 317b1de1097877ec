/*
 * Sends the list held in a SignMethodsResp to another activity as a parcelable array list.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodsData extends IntentData {
    public SignMethodsData(CommonData commonData, SignMethodsResp signMethods) {
        super(commonData);
        this.signMethods = signMethods;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // Nothing is written when the response or its list is null.
        if (null != this.signMethods && this.signMethods.signMethods != null) {
            putParcelableArrayList(bundle, IntentKey.SIGN_METHODS, this.signMethods.signMethods);
        }
    }

    public SignMethodsData(Intent intent) {
        super(intent);
        // The reader always builds a new SignMethodsResp, so a null response on the sender side
        // arrives as a response with a null list.
        this.signMethods = new SignMethodsResp();
        this.signMethods.signMethods = getParcelableArrayList(intent, IntentKey.SIGN_METHODS);
    }

    public SignMethodsResp signMethods;
}
