package com.netease.mpay.server.response;

/** The answer of a QR code login: where the page goes next. */
public class QrLoginResponse extends BaseResponse {
    public String redirectUrl;
}
