package com.netease.mpay.server.response;

/** The result of a payment, as the data that the result page is handed. */
public class PayResultResp extends BaseResponse {
    public String data;
}
