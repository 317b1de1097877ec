package com.netease.mpay.server.response;

/** The epay payment parameters, as the data that the epay page is handed. */
public class EpayPayResp extends BaseLoginResp {
    public String data;
}
