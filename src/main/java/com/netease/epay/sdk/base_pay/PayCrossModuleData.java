package com.netease.epay.sdk.base_pay;

/**
 * What the pay flow's modules tell each other: a card was bound during the payment.
 */
public class PayCrossModuleData {
    public static boolean isOnlyAddCardSucc;
}
