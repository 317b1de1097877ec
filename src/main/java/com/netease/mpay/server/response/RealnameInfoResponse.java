package com.netease.mpay.server.response;

/**
 * The answer of the realname calls: the user's realname details as the server holds them, masked, what the realname
 * page needs to go on, and the message a check shows (with whether the page may close).
 */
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
    public String message;
    public boolean showClose;
}
