package com.netease.mpay.server.response;

/** The order of a union pay payment. */
public class UnionPayOrderResp extends BaseResponse {
    public String orderId;
    public String tn;
}
