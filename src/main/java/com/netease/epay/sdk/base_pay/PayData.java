package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cashier's state for the payment under way: the ways to pay, the chosen one and how it is verified, the
 * amounts and offers.
 */
public class PayData {
    public static List<Card> cards;
    public static IPayChooser nowPayChooser;
    public static String nowBaseVerifyItem;
    public static HomeData.BalanceInfo balanceInfo;
    public static HomeData.WalletBalanceInfo walletBalanceInfo;
    public static HomeData.OpenPasswordFreeInfo openPasswordFreeInfo;
    public static BiometricsDisplayInfo biometricsDisplayInfo;
    public static PayTableShowConfig payTableShowConfig;
    /** Balance combined with a card: the cards that may combine, the balance part and the card chosen. */
    public static List<Card> combineCardInfos;
    public static HomeData.BalanceInfo combineBalanceInfo;
    public static String combineQuickPayId;
    public static GetPayAmount.Amount combineGetPayAmount;
    public static Map<String, Object> riskVerifyDataCollectInfo;
    public static String paySubBizType;
    public static boolean needQueryVerifyItem;

    public static void init(HomeData home) {
        cards = home.cards == null ? new ArrayList<>() : home.cards;
        balanceInfo = home.balanceInfo;
        walletBalanceInfo = home.walletBalanceInfo;
        openPasswordFreeInfo = home.openPasswordFreeInfo;
        biometricsDisplayInfo = home.biometricsDisplayInfo;
        payTableShowConfig = home.payTableShowConfig;
        combineCardInfos = null;
        combineBalanceInfo = null;
        combineQuickPayId = null;
        choose(cards.isEmpty() ? (balanceInfo == null ? PayChooserImpl.newInstance() : balanceInfo) : cards.get(0));
    }

    /** Pays with this way from now on, verified by its first policy. */
    public static void choose(IPayChooser chooser) {
        nowPayChooser = chooser;
        List<BaseVerifyPolicy> policies = chooser instanceof PayChooserImpl ? ((PayChooserImpl) chooser).baseVerifyPolicy : null;
        nowBaseVerifyItem = policies == null || policies.isEmpty() ? null : policies.get(0).verifyItem;
    }

    public static boolean isSMSVerifyPolicy(String verifyItem) {
        return "QUICK_PAY_SMS".equals(verifyItem);
    }

    /** The balance pays together with a card. */
    public static boolean selectBalanceCombinePay() {
        return combineBalanceInfo != null && nowPayChooser instanceof HomeData.BalanceInfo;
    }

    /** The game's wallet pays together with a card. */
    public static boolean selectWalletBalanceCombinePay() {
        return combineCardInfos != null && nowPayChooser instanceof HomeData.WalletBalanceInfo;
    }

    /** The card of a combined payment. */
    public static Card getCombineCardInfo() {
        if (combineCardInfos == null) {
            return null;
        }
        for (Card card : combineCardInfos) {
            if (TextUtils.equals(card.quickPayId, combineQuickPayId)) {
                return card;
            }
        }
        return combineCardInfos.isEmpty() ? null : combineCardInfos.get(0);
    }

    public static IPayChooser getNowCombinePayChooser() {
        return getCombineCardInfo();
    }

    /** Whether the user pays by fingerprint from now on. */
    public static void addBiometricsInfo(JSONObject payInfo) {
        if (biometricsDisplayInfo != null) {
            LogicUtil.jsonPut(payInfo, "openBiometrics", "open".equals(biometricsDisplayInfo.defaultStatus));
        }
    }
}
