package com.netease.epay.sdk.base_card.model;

/**
 * The masked identity the user is asked to confirm before the cards of that identity are shown.
 */
public class SyncOwnedCardsAuthIdentityInfo {
    public String maskedTrueName;
    public String maskedCertNo;
}
