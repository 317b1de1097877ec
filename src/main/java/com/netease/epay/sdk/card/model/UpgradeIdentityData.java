package com.netease.epay.sdk.card.model;

/**
 * The answer of judge_bank_allow_Upgrade.htm: whether the bank lets the card upgrade the identity, or only sign.
 */
public class UpgradeIdentityData {
    public boolean isAllowUpgrade;
    public boolean isAllowSign;
    public String unSupportDesc;
}
