/*
 * Result with fixed code 1012 that reports a payment's outcome: status, PaymentResult, reason, pay
 * channel, where to go next, the repay and fatal flags, and the pay data. fillBundle stores enums
 * as ordinals and skips optional objects that are null. The Intent constructor decodes the
 * ordinals with fallbacks, so a bad ordinal still yields a non-null enum value.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

public class PayResultIntent extends ActivityResult2 {

    /**
     * Stored by ordinal, so reordering or inserting constants changes what an already written int
     * decodes to.
     */
    public enum RedirectDestination {
        GAME,
        CONTINUE_PAY,
        CONTINUE_DEPOSIT,
        ORDER_RESULT,
    }

    public int payStatus;
    public PaymentResult paymentResult;
    public String reason;
    public OrderInit.PayChannel payChannel;
    public RedirectDestination redirectDestination;
    public boolean needRepay;
    public boolean isFatalFailure;
    public PaymentCallback.PayData payData;

    public PayResultIntent(RedirectDestination destination, int payStatus, PaymentResult paymentResult, String reason,
                           OrderInit.PayChannel payChannelData, boolean needRepay, boolean isFatalFailure, PaymentCallback.PayData payData) {
        super(1012);

        this.redirectDestination = destination;
        this.payStatus = payStatus;
        this.paymentResult = paymentResult;
        this.reason = reason;
        this.payChannel = payChannelData;
        this.needRepay = needRepay;
        this.isFatalFailure = isFatalFailure;
        this.payData = payData;
    }

    @Override
    void fillBundle(Bundle bundle) {
        IntentData.putInt(bundle, IntentKey.PAY_STATUS, payStatus);
        // A null result is replaced in the field itself before its ordinal is taken, so calling
        // fillBundle also changes paymentResult to PAY_CHANNEL_UNKNOWN on this object.
        if (paymentResult == null) {
            paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        IntentData.putInt(bundle, IntentKey.PAYMENT_RESULT, paymentResult.ordinal());
        if (!TextUtils.isEmpty(reason)) {
            IntentData.putString(bundle, IntentKey.REASON, reason);
        }
        if (payChannel != null) {
            IntentData.putParcelable(bundle, IntentKey.PAY_CHANNEL_DATA, payChannel);
        }
        if (redirectDestination != null) {
            IntentData.putInt(bundle, IntentKey.RESULT_PAY_REDIRECT_DESTINATION, redirectDestination.ordinal());
        }
        IntentData.putBoolean(bundle, IntentKey.NEED_REPAY, needRepay);
        IntentData.putBoolean(bundle, IntentKey.IS_FATAL_FAILURE, isFatalFailure);
        if (payData != null) {
            IntentData.putSerializable(bundle, IntentKey.PAY_DATA, payData);
        }
    }

    /**
     * False when redirectDestination is null.
     */
    public boolean isGameDestination() {
        return RedirectDestination.GAME == redirectDestination;
    }

    public PayResultIntent(Intent intent) {
        super(1012);
        payStatus = IntentData.getInt(intent, IntentKey.PAY_STATUS);
        int paymentResultOrdinal = IntentData.getInt(intent, IntentKey.PAYMENT_RESULT);
        // Bounds check against PaymentResult.values(): an ordinal of -1, or one equal to or above
        // the number of constants, maps to PAY_CHANNEL_UNKNOWN instead of throwing.
        if (paymentResultOrdinal >= 0 && paymentResultOrdinal < PaymentResult.values().length) {
            paymentResult = PaymentResult.values()[paymentResultOrdinal];
        } else {
            paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        reason = IntentData.getString(intent, IntentKey.REASON);
        payChannel = (OrderInit.PayChannel) IntentData.getParcelable(intent, IntentKey.PAY_CHANNEL_DATA);

        try {
            // No bounds check here. An out-of-range index throws ArrayIndexOutOfBoundsException,
            // which is caught below, so for example -1 becomes ORDER_RESULT. This constructor
            // therefore never leaves the destination null.
            redirectDestination = RedirectDestination.values()[IntentData.getInt(intent, IntentKey.RESULT_PAY_REDIRECT_DESTINATION)];
        } catch (Exception e) {
            redirectDestination = RedirectDestination.ORDER_RESULT;
        }

        needRepay = IntentData.getBoolean(intent, IntentKey.NEED_REPAY);
        isFatalFailure = IntentData.getBoolean(intent, IntentKey.IS_FATAL_FAILURE);
        payData = (PaymentCallback.PayData) IntentData.getSerializable(intent, IntentKey.PAY_DATA);
    }
}
