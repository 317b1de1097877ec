package com.netease.mpay.server.response;

/** The answer of a password-free payment: the order and its status. */
public class PasswdFreePayResp extends BaseResponse {
    public String orderId;
    public int status;
}
