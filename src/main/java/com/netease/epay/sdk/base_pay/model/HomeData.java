package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;

import java.util.List;

/**
 * The answer of get_pay_home.htm: the cashier's ways to pay and offers for an order.
 */
public class HomeData {
    public List<Card> cards;
    public BalanceInfo balanceInfo;
    public WalletBalanceInfo walletBalanceInfo;
    public OpenPasswordFreeInfo openPasswordFreeInfo;
    public BiometricsDisplayInfo biometricsDisplayInfo;
    public PayTableShowConfig payTableShowConfig;

    /** The epay balance. */
    public static class BalanceInfo extends PayChooserImpl {
        public String amount;
    }

    /** The game's wallet balance. */
    public static class WalletBalanceInfo extends PayChooserImpl {
        public String amount;
        public String tips;
    }

    /** The offer to open password-free payment with this payment. */
    public static class OpenPasswordFreeInfo {
        public String openTitle;
        public String canFastRefundImg;
        public List<SignAgreementInfo> passFreePayAgreements;
    }
}
