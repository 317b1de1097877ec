/*
 * Carries a sign method and an order id on top of the polling interval and timeout. The parent
 * writes POLLING_INTERVAL and POLLING_TIMEOUT first, then this class adds SIGN_METHOD and
 * ORDER_ID, and the Intent constructor reads them back the same way.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodPollingIntentData extends PollingIntentData {

    public SignMethodsResp.SignMethod signMethod;

    public String orderId;

    public SignMethodPollingIntentData(CommonData commonData, long pollingInterval, long pollingTimeout, SignMethodsResp.SignMethod signMethod, String orderId) {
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

    public SignMethodPollingIntentData(Intent intent) {
        super(intent);

        // The untyped parcelable is cast to SignMethodsResp.SignMethod, so the SIGN_METHOD extra
        // must hold that type.
        signMethod = (SignMethodsResp.SignMethod) getParcelable(intent, IntentKey.SIGN_METHOD);
        orderId = getString(intent, IntentKey.ORDER_ID);
    }
}
