package com.netease.mpay.server.response;

/** What the server says about a mobile number: registered or not, and whether it must or should log in by SMS. */
public class MobileCheckResult extends BaseResponse {
    public boolean registered;
    public boolean forceSms;
    public boolean preferSms;
    public String mobile;
    public String maskedMobile;

    public MobileCheckResult(boolean registered, boolean forceSms, boolean preferSms) {
        this.registered = registered;
        this.forceSms = forceSms;
        this.preferSms = preferSms;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMaskedMobile() {
        return maskedMobile;
    }
}
