package com.netease.mpay.server.response;

/**
 * What the epay SDK needs to pay an order by bank card: the login of the user, the order, and the user's encoded name
 * (data). EpayPayHandler pays it as the union pay order it is.
 */
public class EpayPayResp extends UnionPayOrderResp {
    public String data;
}
