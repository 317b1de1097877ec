/*
 * Adds a sign method and an order id to the polling values of PollingIntentData. writeToBundle
 * writes the polling keys through super, then SIGN_METHOD and ORDER_ID, and the Intent constructor
 * reads them back in that order.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodOrderIntentData extends PollingIntentData {

    public SignMethodsResp.SignMethod signMethod;

    public String orderId;

    public SignMethodOrderIntentData(CommonData commonData, long pollingInterval, long pollingTimeout, SignMethodsResp.SignMethod signMethod, String orderId) {
        super(commonData, pollingInterval, pollingTimeout);
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        putParcelable(bundle, IntentKey.SIGN_METHOD, signMethod);
        putString(bundle, IntentKey.ORDER_ID, orderId);
    }

    public SignMethodOrderIntentData(Intent intent) {
        super(intent);

        // The SIGN_METHOD parcelable is cast back to SignMethodsResp.SignMethod, so that extra
        // must hold this type.
        signMethod = (SignMethodsResp.SignMethod) getParcelable(intent, IntentKey.SIGN_METHOD);
        orderId = getString(intent, IntentKey.ORDER_ID);
    }
}
