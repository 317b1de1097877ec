package com.netease.epay.sdk.base.model;

/**
 * A bank and card type the add-card page may take.
 */
public class SupportBanks {
    public String bankId;
    public String bankName;
    public String cardType;
}
