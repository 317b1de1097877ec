package com.netease.mpay.server.response;

/** What the server says about a mobile number before its login: whether it is registered, the agreements, and the login methods it allows (1 SMS code, 2 voice code). */
public class LoginInfoResponse extends BaseResponse {
    /** A registered number logs in; a new one is registered, once the user agrees to the registration agreement (regAgreement). */
    public boolean registered;
    public String regAgreement;
    public String privacyAgreement;
    /** The default login method, and the page it opens first (1 SMS, 2 voice code); -1 none. */
    public int priorMode = -1;
    public boolean vvcEnabled;
    public boolean smsEnabled;
}
