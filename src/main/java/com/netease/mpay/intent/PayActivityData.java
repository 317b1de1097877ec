/*
 * Carries a payment screen's state between activities: the order id, which activity to open with
 * its OrderPayIntent extra, the client pay status and PaymentResult, product name and price,
 * channel key, QR order fields and a deposit balance. The setters return this, so a sender chains
 * calls such as setOrderId(...).setResult(...) and then calls toBundle; the Intent constructor on
 * the receiving side reads each key back. Enums travel as ordinals with range checks on read, and
 * empty strings and negative balances are left out of the bundle, so they come back as null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;

public class PayActivityData extends UidIntent {
    public String channelKey = "";
    public String orderId;
    public ActivityLauncher.ActivityType activityType;
    public OrderPayIntent payExtra;
    public int clientPayStatus;
    public String resultReason;
    public PaymentResult paymentResult;
    public String productName;
    public String price;
    public String extQrCodeOrderSn;
    public String extQrCodePayMessage;
    public boolean oneStepPayment;
    public Integer depositSuccessBalance;
    public boolean checkPending;

    public PayActivityData(UidIntent uidIntent) {
        super(uidIntent);
    }

    public PayActivityData setActivityAndExtra(ActivityLauncher.ActivityType activityType, OrderPayIntent payExtra) {
        this.activityType = activityType;
        this.payExtra = payExtra;
        return this;
    }

    public PayActivityData setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayActivityData(Intent intent) {
        super(intent);

        // A missing key gives -1, whose array access throws and is caught, as does any index past
        // the enum's end; either way activityType is null and payExtra stays unset.
        int activityType = intent.getIntExtra(IntentKey.ACTIVITY2LOAD.keyString(), -1);
        ActivityLauncher.ActivityType activity;
        try {
            activity = ActivityLauncher.ActivityType.values()[activityType];
        } catch (Exception e) {
            activity = null;
        }
        this.activityType = activity;
        if (this.activityType != null) {
            // payExtra is only rebuilt when an activity type resolved, matching writeToBundle,
            // which writes ACTIVITY2LOAD only alongside payExtra.
            this.payExtra = new OrderPayIntent(intent);
        }

        this.orderId = getString(intent, IntentKey.ORDER_ID);
        this.clientPayStatus = getInt(intent, IntentKey.CLIENT_PAY_STATUS);
        this.resultReason = getString(intent, IntentKey.RESULT_REASON);
        int paymentResultDetail = getInt(intent, IntentKey.RESULT_PAYMENT_CLIENT_DETAIL);
        // The range check keeps a missing key (-1) or an ordinal beyond
        // PaymentResult.values().length from throwing; both map to PAY_CHANNEL_UNKNOWN.
        this.paymentResult = 0 <= paymentResultDetail && paymentResultDetail < PaymentResult.values().length ? PaymentResult.values()[paymentResultDetail] : PaymentResult.PAY_CHANNEL_UNKNOWN;
        this.productName = getString(intent, IntentKey.PRODUCT_NAME);
        this.price = getString(intent, IntentKey.PRICE);
        // Unlike the other strings, channelKey falls back to "" rather than null, so a sender's
        // null or empty key arrives here as "".
        this.channelKey = getStringOrDefault(intent, IntentKey.CHANNEL_KEY, "");
        this.oneStepPayment = getBoolean(intent, IntentKey.IS_ONE_STEP_PAYMENT);
        this.extQrCodeOrderSn = getString(intent, IntentKey.EXT_QR_CODE_ORDER_SN);
        this.extQrCodePayMessage = getString(intent, IntentKey.EXT_QR_CODE_PAY_MESSAGE);

        int depositSuccessBalance = getInt(intent, IntentKey.DEPOSIT_SUCCESS_BALANCE);
        // Only non-negative values are kept: the -1 of a missing key leaves the field null, while
        // 0 is kept as 0.
        if (depositSuccessBalance >= 0) {
            this.depositSuccessBalance = depositSuccessBalance;
        }
    }

    public PayActivityData setResult(int clientPayStatus, PaymentResult paymentResult, String resultReason) {
        this.clientPayStatus = clientPayStatus;
        this.paymentResult = paymentResult;
        this.resultReason = resultReason;
        return this;
    }

    public PayActivityData setProductInfo(String productName, String price, String channelKey, boolean oneStepPayment) {
        this.productName = productName;
        this.price = price;
        this.channelKey = channelKey;
        this.oneStepPayment = oneStepPayment;
        return this;
    }

    public PayActivityData setExtQrCode(String extQrCodeOrderSn, String extQrCodePayMessage) {
        this.extQrCodeOrderSn = extQrCodeOrderSn;
        this.extQrCodePayMessage = extQrCodePayMessage;
        return this;
    }

    public PayActivityData setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        return this;
    }

    public PayActivityData setDepositSuccessBalance(Integer depositSuccessBalance) {
        this.depositSuccessBalance = depositSuccessBalance;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (this.payExtra != null) {
            this.payExtra.writeToBundle(bundle);
            // An activity type set without payExtra is not written at all, so the receiver sees
            // activityType null.
            bundle.putInt(IntentKey.ACTIVITY2LOAD.keyString(), this.activityType != null ? this.activityType.ordinal() : -1);
        }

        // Empty or null strings are skipped; for example orderId "" is not written and reads back
        // as null.
        if (!TextUtils.isEmpty(this.orderId)) {
            putString(bundle, IntentKey.ORDER_ID, this.orderId);
        }
        putInt(bundle, IntentKey.CLIENT_PAY_STATUS, this.clientPayStatus);
        if (!TextUtils.isEmpty(this.resultReason)) {
            putString(bundle, IntentKey.RESULT_REASON, this.resultReason);
        }
        // Replaces a null result on this object itself, not just in the bundle, so the field holds
        // PAY_CHANNEL_UNKNOWN after toBundle.
        if (null == this.paymentResult) {
            this.paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        putInt(bundle, IntentKey.RESULT_PAYMENT_CLIENT_DETAIL, this.paymentResult.ordinal());
        if (!TextUtils.isEmpty(this.productName)) {
            putString(bundle, IntentKey.PRODUCT_NAME, this.productName);
        }
        if (!TextUtils.isEmpty(this.price)) {
            putString(bundle, IntentKey.PRICE, this.price);
        }
        if (!TextUtils.isEmpty(this.channelKey)) {
            putString(bundle, IntentKey.CHANNEL_KEY, this.channelKey);
        }
        putBoolean(bundle, IntentKey.IS_ONE_STEP_PAYMENT, this.oneStepPayment);
        if (!TextUtils.isEmpty(this.extQrCodeOrderSn)) {
            putString(bundle, IntentKey.EXT_QR_CODE_ORDER_SN, this.extQrCodeOrderSn);
        }
        if (!TextUtils.isEmpty(this.extQrCodePayMessage)) {
            putString(bundle, IntentKey.EXT_QR_CODE_PAY_MESSAGE, this.extQrCodePayMessage);
        }
        // A null or negative balance is omitted, matching the reader's >= 0 check.
        if (this.depositSuccessBalance != null && this.depositSuccessBalance >= 0) {
            putInt(bundle, IntentKey.DEPOSIT_SUCCESS_BALANCE, this.depositSuccessBalance);
        }
    }
}
