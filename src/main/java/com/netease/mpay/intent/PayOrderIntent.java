/*
 * Carries a pay order on top of UidIntent: a refer code, an order id, a price and an optional
 * balance. writeToBundle always writes refer, but each of the other three only when present, and
 * the Intent constructor reads all four back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayOrderIntent extends UidIntent {

    public int refer;
    public String orderId;
    public String price;
    public Integer balance;

    public PayOrderIntent(IntentData.CommonData commonData, String loginToken, int refer, String orderId, String price, Integer balance) {
        super(commonData, loginToken, true);

        this.refer = refer;
        this.orderId = orderId;
        this.price = price;
        this.balance = balance;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putInt(bundle, IntentKey.REFER, refer);
        if (!TextUtils.isEmpty(orderId)) {
            IntentData.putString(bundle, IntentKey.ORDER_ID, orderId);
        }
        if (!TextUtils.isEmpty(price)) {
            IntentData.putString(bundle, IntentKey.PRICE, price);
        }
        // Balance is written only when not null. The reading side turns any negative value into
        // null, so a balance of -5 passed in here comes back as null rather than -5.
        if (balance != null) {
            IntentData.putInt(bundle, IntentKey.BALANCE, balance);
        }
    }


    public PayOrderIntent(Intent intent) {
        super(intent);

        this.refer = IntentData.getInt(intent, IntentKey.REFER);
        this.orderId = IntentData.getString(intent, IntentKey.ORDER_ID);
        this.price = IntentData.getString(intent, IntentKey.PRICE);
        this.balance = IntentData.getInt(intent, IntentKey.BALANCE);
        // A negative stored balance means none was given
        if (this.balance < 0) {
            this.balance = null;
        }
    }
}
