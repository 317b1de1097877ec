package com.netease.mpay.server.response;

/** What the server says about a mobile number before its login: whether it is registered, the agreements, and the login methods it allows (1 SMS code, 2 voice code). */
public class LoginInfoResponse extends BaseResponse {
    public boolean registered;
    public String regAgreement;
    public String privacyAgreement;
    /** The default login method, and the page it opens first (1 SMS, 2 voice code); -1 none. */
    public int priorMode = -1;
    public boolean vvcEnabled;
    public boolean smsEnabled;
    public boolean directLogin;
    public boolean needVerify;
    public boolean serviceRuleAccepted;
    public String serviceUrl;
    public String serviceRuleUrl;
    public String ruleUrl;
}
