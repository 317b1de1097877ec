package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

import java.util.List;

/**
 * A card of the same identity that the user may bind: the card and its agreements, discount and whether binding it
 * pays the order at once.
 */
public class SupportAddBank extends Card {
    public String coreAccountId;
    public boolean signAndPay;
    public boolean isDefault;
    public SupportCouponInfo proposalCoupon;
    public List<SignAgreementInfo> showAgreementInfo;

    /** The card to re-sign when this one can't be bound as it is. */
    public Card getRecommendCard() {
        return this;
    }
}
