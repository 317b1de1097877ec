package com.netease.epay.sdk.base.model;

/**
 * A business the SDK runs (pay, add card, face check, ...). ORIGINAL_BIZ is the one the SDK was entered with.
 */
public class EpayBiz {
    public static EpayBiz ORIGINAL_BIZ;

    public final String type;
    private final String bindCardType;

    public EpayBiz(String type, String bindCardType) {
        this.type = type;
        this.bindCardType = bindCardType;
    }

    /** How a card bound in this business is tracked. */
    public String getBindCardEpayBizType() {
        return bindCardType;
    }
}
