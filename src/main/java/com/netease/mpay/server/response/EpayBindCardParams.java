package com.netease.mpay.server.response;

/** What the epay SDK needs to bind a bank card for the user: the login of the user. */
public class EpayBindCardParams extends BaseLoginResp {
}
