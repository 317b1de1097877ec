package com.netease.mpay.server.response;

/** The epay bind card parameters, as the data that the epay page is handed. */
public class EpayBindCardResp extends BaseResponse {
    public String data;
}
