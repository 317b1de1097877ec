package com.netease.mpay.server.response;

/**
 * errorCode defaults to 0, and message and url to null, until assigned.
 */
public class OrderResp extends BaseResponse {
    public int errorCode;
    public String message;
    public String url;
}
