/*
 * A sender passes the callback object, and toBundle registers it in orderPayCallbacks and stores
 * the returned id; the Intent constructor looks the same id up to get the callback back, with -1
 * standing for no callback.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PaymentCallback;

/**
 * Carries an order id and a payment callback. The callback travels as an id from orderPayCallbacks.
 */
public class PayCallbackData extends IntentData {
    public PayCallbackData(CommonData commonData, String orderId, PaymentCallback callback) {
        super(commonData);
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putString(bundle, IntentKey.ORDER_ID, this.orderId);
        // put runs on every toBundle call, so building the bundle twice calls put twice for the
        // same callback.
        putLong(bundle, IntentKey.PAY_CALLBACK_ID, null != this.callback ?
                ServiceLocator.getInstance().orderPayCallbacks.put(this.callback) : -1);
    }

    public PayCallbackData(Intent intent) {
        super(intent);
        this.orderId = getString(intent, IntentKey.ORDER_ID);
        long callbackId = getLong(intent, IntentKey.PAY_CALLBACK_ID);
        this.callback = callbackId != -1 ? (PaymentCallback) ServiceLocator.getInstance().orderPayCallbacks.get(callbackId) : null;
    }

    public PaymentCallback callback;
    public String orderId;
}
