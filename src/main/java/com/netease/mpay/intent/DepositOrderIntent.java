/*
 * Carries a deposit order on top of UidIntent: the price, the deposit order's price and the
 * server's DepositOrderResp. writeToBundle adds them after the parent's fields, and the Intent
 * constructor reads the same three keys back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.DepositOrderResp;

public class DepositOrderIntent extends UidIntent {

    public String price;
    public DepositOrderResp depositOrderData;
    public String depositOrderPrice;

    public DepositOrderIntent(IntentData.CommonData commonData, String loginToken, String price, String depositOrderPrice, DepositOrderResp depositOrderData) {
        super(commonData, loginToken, true);

        this.price = price;
        this.depositOrderPrice = depositOrderPrice;
        this.depositOrderData = depositOrderData;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        // An empty or null price is not written, so the reading side gets whatever
        // IntentData.getString yields for an absent key; the other two values are always written.
        if (!TextUtils.isEmpty(price)) {
            IntentData.putString(bundle, IntentKey.PRICE, price);
        }
        IntentData.putString(bundle, IntentKey.DEPOSIT_ORDER_PRICE, depositOrderPrice);
        IntentData.putParcelable(bundle, IntentKey.DEPOSIT_ORDER_DATA, depositOrderData);
    }

    public DepositOrderIntent(Intent intent) {
        super(intent);

        this.price = IntentData.getString(intent, IntentKey.PRICE);
        this.depositOrderPrice = IntentData.getString(intent, IntentKey.DEPOSIT_ORDER_PRICE);
        this.depositOrderData = (DepositOrderResp) IntentData.getParcelable(intent, IntentKey.DEPOSIT_ORDER_DATA);
    }
}
