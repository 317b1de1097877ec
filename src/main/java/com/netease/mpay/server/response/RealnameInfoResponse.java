package com.netease.mpay.server.response;

/** The user's realname details as the server holds them, masked, and what the realname page needs to go on. */
public class RealnameInfoResponse extends BaseResponse {
    public String realnameType;
    public boolean needAas;
    public String maskRealname;
    public String idRegion;
    public String maskIdNum;
    public String verifyTicket;
    public String userName;
    public String idNumber;
    public String mobile;
    public String verifyCode;
    public boolean adultIdentity;
    public String pendingTicket;
    public boolean needVerify;
}
