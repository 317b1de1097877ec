package com.netease.mpay.server.response;

/** What the server says about a mobile number before its login: whether it is registered, the agreements, and the login methods it allows (1 quick login, 2 dynamic password). */
public class LoginInfoResponse extends BaseResponse {
    public boolean registered;
    public String regAgreement;
    public String privacyAgreement;
    public boolean quickLoginAllowed;
    public boolean dynamicPasswordAllowed;
    public int defaultMethod = -1;
    public int priorMode;
    public boolean vvcEnabled;
    public boolean smsEnabled = true;
    public boolean enabled = true;
    public int defaultPage;
    public int style;
    public boolean directLogin;
    public boolean needVerify;
    public boolean serviceRuleAccepted;
    public String serviceUrl;
    public String serviceRuleUrl;
    public String ruleUrl;
}
