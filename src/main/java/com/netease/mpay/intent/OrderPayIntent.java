/*
 * Payment request for one order: the uid and prepay flag from UidIntent, plus an order id, an
 * optional PayChannel parcelable and an optional pay URL that is set afterwards with withPayUrl.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.OrderInit;

public class OrderPayIntent extends UidIntent {
    public String orderId;
    public OrderInit.PayChannel payChannel;
    public String payUrl;

    public OrderPayIntent(CommonData commonData, String uid, String orderId, OrderInit.PayChannel payChannel, boolean prepay) {
        super(commonData, uid, prepay);
        this.orderId = orderId;
        this.payChannel = payChannel;
        this.payUrl = null;
    }

    /**
     * Changes this instance and returns it for chaining; no copy is made.
     */
    public OrderPayIntent withPayUrl(final String payUrl) {
        this.payUrl = payUrl;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.ORDER_ID, orderId);
        // A null channel writes no key.
        if (payChannel != null) {
            putParcelable(bundle, IntentKey.PAY_CHANNEL_DATA, payChannel);
        }
        // A null or empty URL is not written.
        if (!TextUtils.isEmpty(payUrl)) {
            putString(bundle, IntentKey.PAY_URL, payUrl);
        }
    }

    public OrderPayIntent(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentKey.ORDER_ID);
        payChannel = (OrderInit.PayChannel) getParcelable(intent, IntentKey.PAY_CHANNEL_DATA);
        payUrl = getString(intent, IntentKey.PAY_URL);
    }
}
