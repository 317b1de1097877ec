package com.netease.mpay.server.response;

/** The order of a union pay payment. */
public class UnionPayOrderResp extends BaseLoginResp {
    public String tn;
}
