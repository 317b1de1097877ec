/*
 * Holds an order id, a chosen sign method, and a polling interval and timeout for passing between
 * activities. These values are written to Intent extras under fixed keys and read back from them.
 * Both directions use the same keys, so a field added on one side must also be added on the other.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.SignMethodsResp;

public class OrderSignIntentData extends IntentData {

    public String orderId;

    public SignMethodsResp.SignMethod signMethod;

    public long pollingInterval;

    public long pollingTimeout;

    public OrderSignIntentData(CommonData commonData, String orderId, SignMethodsResp.SignMethod signMethod, long pollingInterval, long pollingTimeout) {
        super(commonData);
        this.orderId = orderId;
        this.signMethod = signMethod;
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putString(bundle, IntentKey.ORDER_ID, orderId);
        // A null sign method is skipped, so the receiving side finds no SIGN_METHOD extra for it.
        if (null != signMethod) {
            putParcelable(bundle, IntentKey.SIGN_METHOD, signMethod);
        }
        putLong(bundle, IntentKey.POLLING_INTERVAL, pollingInterval);
        putLong(bundle, IntentKey.POLLING_TIMEOUT, pollingTimeout);
    }

    /**
     * Returns false for both a null and an empty order id, since TextUtils.isEmpty covers both
     * cases.
     */
    public boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    public OrderSignIntentData(Intent intent) {
        super(intent);

        orderId = getString(intent, IntentKey.ORDER_ID);
        signMethod = (SignMethodsResp.SignMethod) getParcelable(intent, IntentKey.SIGN_METHOD);
        pollingInterval = getLong(intent, IntentKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentKey.POLLING_TIMEOUT);
    }
}
