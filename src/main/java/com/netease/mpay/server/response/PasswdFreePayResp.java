package com.netease.mpay.server.response;

/** The answer of a password-free payment: the order and its status. */
public class PasswdFreePayResp extends BaseLoginResp {
    public int status;
}
