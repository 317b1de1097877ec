/*
 * Keeps the bank deduction given to init and shows its amount text on the view.
 * toSupportCouponInfo rebuilds that deduction as the card's coupon, so it only sees what the last
 * init stored.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.widget.TextView;

import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

/**
 * A bank's discount: shown on a text view and taken as the card's coupon.
 */
public class DiscountLogic {
    private GetDeductionByBankMsg deduction;

    public void init(TextView view, GetDeductionByBankMsg deduction) {
        this.deduction = deduction;
        view.setText(deduction == null ? null : deduction.amountDesc);
    }

    /** Null without a discount. */
    public SupportCouponInfo toSupportCouponInfo() {
        // A deduction without a couponType counts as no discount, even when init already showed
        // its amount text.
        if (deduction == null || deduction.couponType == null) {
            return null;
        }
        SupportCouponInfo coupon = new SupportCouponInfo();
        coupon.id = deduction.promotionId;
        coupon.couponType = deduction.couponType;
        coupon.amountDesc = deduction.amountDesc;
        coupon.couponIdList = deduction.hongbaoIds;
        return coupon;
    }
}
