package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;

/**
 * A bank card of the user: its bank, type, the tail of its number, the phone it is signed with and its quick-pay
 * ids (the account's and the bank's).
 */
public class Card extends PayChooserImpl {
    public String bankId;
    public String bankName;
    public String cardType;
    public String cardNoTail;
    public String quickPayId;
    public String bankQuickPayId;
    public String mobilePhone;
    public String useable;
    /** The whole card number is known to the server. */
    public boolean cardComplete;
    /** The card belongs to the user's own identity. */
    public boolean sameIdentity;

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean cardComplete() {
        return cardComplete;
    }

    public boolean isSameIdentityCard() {
        return sameIdentity;
    }

    @Override
    public String getTitle() {
        return bankName + "(" + cardNoTail + ")";
    }
}
