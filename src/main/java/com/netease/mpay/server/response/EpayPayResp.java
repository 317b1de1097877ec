package com.netease.mpay.server.response;

/** What the epay SDK needs to pay an order: the login of the user, the order, and the user's encoded name (data). */
public class EpayPayResp extends BaseLoginResp {
    public String data;
}
