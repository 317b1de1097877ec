package com.netease.mpay.server.response;

/**
 * errorCode defaults to 0, and message and url to null, until assigned.
 */
public class OrderResp extends BaseResponse {
    public int errorCode;
    public String message;
    /** The app the QR code of the order is scanned with, shown on the QR code page. */
    public String scanAppName;
    public String url;
}
