/*
 * Pairs a payment method name with an extra value, such as a sub-method key for "epay".
 * fromChannel maps a server channel to this pair: null gives the shared EMPTY instance, a mocked
 * epay channel becomes "epay" plus its sub-method key, and any other channel keeps only its
 * payMethod with an empty value.
 */
package com.netease.mpay.pay.fragment3.data;

import androidx.annotation.NonNull;

import com.netease.mpay.server.response.OrderInit.MockedEpayChannel;
import com.netease.mpay.server.response.OrderInit.PayChannel;

/**
 * 支付方式与其附加值的组合
 */
public class PayMethodInfo {

    public String method;
    public String value;

    /**
     * Shared instance with public mutable fields, so changing its fields changes it for every
     * caller that holds it.
     */
    public static final PayMethodInfo EMPTY = new PayMethodInfo("");

    public PayMethodInfo(String method) {
        this.value = "";
        this.method = method;
    }

    public PayMethodInfo(String method, String value) {
        this.method = method;
        this.value = value;
    }

    public static PayMethodInfo ofEpay(String stateValue){
        return new PayMethodInfo("epay", stateValue);
    }

    @NonNull
    @Override
    public String toString() {
        // Joins with one space, so ("epay", "k") gives "epay k" and EMPTY gives " ".
        return method + " " + value;
    }

    public static PayMethodInfo fromChannel(PayChannel channel) {
        if (channel == null) {
            return EMPTY;
        }
        if (channel instanceof MockedEpayChannel) {
            MockedEpayChannel epayChannel = (MockedEpayChannel) channel;
            return ofEpay(epayChannel.subPayMethod.key);
        }
        return new PayMethodInfo(channel.payMethod);
    }

}
