package com.netease.mpay;

import java.io.Serializable;

/**
 * The game's payment listener: code 0 paid, 1 failed, 2 unknown, 3 logged out, 4 cancelled.
 */
public interface PaymentCallback {
    void onFinish(int code, PaymentResult result, PayData payData);

    /** What the payment hands back beside its result. */
    class PayData implements Serializable {
        /** Order number of an order paid by QR code for another device, or null. */
        public final String orderSn;

        public PayData(String orderSn) {
            this.orderSn = orderSn;
        }
    }
}
