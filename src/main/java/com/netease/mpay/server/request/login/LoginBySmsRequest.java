/*
 * Builds the form parameters for an SMS-code login that can be bound, handing the mobile number to
 * the bindable base and also keeping it here to send. If an uplink SMS ticket is set through the
 * chained setter, that ticket is sent instead of the typed SMS code.
 */
package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class LoginBySmsRequest extends BindableLoginRequest {
    String deviceId;
    String mobileNum;
    String smsCode;
    String upSmsTicket;

    public LoginBySmsRequest(String deviceId, String mobileNum, String smsCode) {
        super("/api/users/login/mobile2/login_by_sms", mobileNum);
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.smsCode = smsCode;
    }

    /**
     * Returns this, so the call can follow the constructor directly in one expression.
     */
    public LoginBySmsRequest setUpSmsTicket(String upSmsTicket) {
        this.upSmsTicket = upSmsTicket;
        return this;
    }


    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile_num", mobileNum));
        // Only one of sms_code and upsms_ticket is ever sent. A null or empty ticket falls back to
        // sending the SMS code.
        if (TextUtils.isEmpty(upSmsTicket)) {
            params.add(new NameValuePair("sms_code", smsCode));
        } else {
            params.add(new NameValuePair("upsms_ticket", upSmsTicket));
        }
    }
}
