package com.netease.mpay.server.response;

/** What the epay SDK needs to pay an order in one step: the login of the user and the order. */
public class EpayPaymentParams extends BaseLoginResp {
    public String clientOrderId;
}
