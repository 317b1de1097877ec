/*
 * Holds the server's list of same-identity cards, with its risk checks and agreements, and picks
 * the card to preselect.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

/**
 * The answer of query_same_identity_bank_cards.htm.
 */
public class QuerySameIdentityBankCardsInfo {
    public List<SupportAddBank> bankCards;
    public List<String> riskValidateItems;
    public List<SignAgreementInfo> showAgreementInfos;

    /** The card marked default, else the first. */
    public SupportAddBank getDefaultCard() {
        // Scans in list order, so the first card flagged default wins; with none flagged, index 0
        // is returned, which needs a non-null, non-empty list.
        for (SupportAddBank card : bankCards) {
            if (card.isDefault) {
                return card;
            }
        }
        return bankCards.get(0);
    }
}
