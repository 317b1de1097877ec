package com.netease.mpay.server.response;

/** What the epay SDK needs to bind a bank card for the user: the login of the user, and the user's encoded name (data). */
public class EpayBindCardResp extends BaseLoginResp {
    public String data;
}
