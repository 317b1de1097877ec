package com.netease.mpay.server.response;

/** The answer of a channel account login: the game account it logged in, and the page of a game authorization login. */
public class AccountLoginResp extends BaseResponse {
    public String uid;
    public String token;
    public String accountId;
    public String redirectUrl;
}
