package com.netease.mpay.server.response;

/** The mobile number that the carrier one-pass login gave. */
public class OnePassResult extends BaseResponse {
    public String mobileNumber;
    public String phoneNumber;
}
