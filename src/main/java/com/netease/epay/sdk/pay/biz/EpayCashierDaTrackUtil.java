/*
 * Maps cashier choices to the names its tracking events carry, and sends cashier page events
 * through EpayDaTrackUtil tagged "cashier".
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.PayFragment;

import java.util.Map;

/**
 * The cashier's tracking.
 */
public class EpayCashierDaTrackUtil {
    public static void trackData(String pageName, String resourceBitName, String action, Map<String, String> attrs) {
        EpayDaTrackUtil.trackEvent("cashier", pageName, resourceBitName, action, null, attrs);
    }

    /**
     * Turns a verification method constant into its tracking name. Any other method falls back to
     * its number as text, so a method 7 would be tracked as "7".
     */
    public static String getTrackDataPayVerifyName(int method) {
        switch (method) {
            case PayFragment.Method.PayShorty:
                return "shortPassword";
            case PayFragment.Method.PayPwd:
                return "password";
            case PayFragment.Method.PaySms:
                return "sms";
            case PayFragment.Method.PayFinger:
                return "fingerprint";
            default:
                return String.valueOf(method);
        }
    }

    /**
     * Checks Card first, then the two balance kinds. Any other chooser, including null, is tracked
     * as "other".
     */
    public static String getPayMethodByPayChooser(IPayChooser chooser) {
        if (chooser instanceof Card) {
            return "card";
        }
        if (chooser instanceof HomeData.BalanceInfo || chooser instanceof HomeData.WalletBalanceInfo) {
            return "balance";
        }
        return "other";
    }
}
