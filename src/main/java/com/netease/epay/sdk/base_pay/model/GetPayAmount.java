package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base_pay.PayData;

/**
 * The answer of get_pay_amount.htm: the amounts of the order with the way to pay chosen.
 */
public class GetPayAmount {
    public Amount amount;
    public boolean needQueryVerifyItem;

    public static class Amount {
        public String orderAmount;
        public String displayPayOrderAmount;
        public String displayQuickPayAmount;
        public String displayBalanceAmount;
        public String orderCouponDesc;
        public String payReturnCouponDesc;
    }

    /** The cashier shows these amounts from now on. */
    public void initAmountData() {
        PayData.combineGetPayAmount = amount;
        PayData.needQueryVerifyItem = needQueryVerifyItem;
    }
}
