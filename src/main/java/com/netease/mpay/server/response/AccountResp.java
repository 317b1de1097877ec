package com.netease.mpay.server.response;

/** The account details of a stored account, as the user centre shows them. */
public class AccountResp extends BaseResponse {
    public String uid;
    public String nickname;
    public String mobile;
    public String email;
}
