/*
 * Payment request data with an order id, pay method, sign-pay flag and a PaymentCallback passed by
 * registry id. signPay starts false and is switched with withSignPay, which changes this instance
 * and returns it.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PaymentCallback;

public class PaymentIntent extends UidIntent {
    public String orderId;
    public String payMethod;
    public boolean signPay;
    public PaymentCallback callback;

    public PaymentIntent(CommonData commonData, String uid, String orderId, String payMethod, boolean prepay, PaymentCallback callback) {
        super(commonData, uid, prepay);
        this.orderId = orderId;
        this.payMethod = payMethod;
        this.signPay = false;
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.ORDER_ID, orderId);
        // A null pay method writes no key.
        if (payMethod != null) {
            putString(bundle, IntentKey.PAY_METHOD, payMethod);
        }
        putBoolean(bundle, IntentKey.IS_SIGN_PAY, signPay);
        if (callback != null) {
            // The callback is put into the registry on each writeToBundle call, not at
            // construction, so every bundle holds the id from its own put.
            putLong(bundle, IntentKey.PAY_CALLBACK_ID, ServiceLocator.getInstance().paymentCallbacks.put(callback));
        }
    }

    public PaymentIntent(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentKey.ORDER_ID);
        payMethod = getString(intent, IntentKey.PAY_METHOD);
        signPay = getBoolean(intent, IntentKey.IS_SIGN_PAY);
        long callbackId = getLong(intent, IntentKey.PAY_CALLBACK_ID);
        // An id of -1 leaves the callback null; any other id is looked up in paymentCallbacks.
        callback = callbackId != -1 ? (PaymentCallback) ServiceLocator.getInstance().paymentCallbacks.get(callbackId) : null;
    }

    public PaymentIntent withSignPay(boolean signPay) {
        this.signPay = signPay;
        return this;
    }
}
