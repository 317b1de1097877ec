package com.netease.epay.sdk.base_pay.model;

/**
 * What the cashier's verification page shows of the order and the way to pay.
 */
public class PayTableShowConfig {
    public String orderAmount;
    public String bankCardDesc;
    public String showPayTips;
    public String ebankCardLabel;
    public boolean showInstallmentInfo;
    public String installmentInfo;
    public String installmentDetail;
    public String agreementUrl;
}
