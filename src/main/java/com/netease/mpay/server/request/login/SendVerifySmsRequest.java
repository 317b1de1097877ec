/*
 * Asks the server to send a verification to a mobile number. The constructor stores the device,
 * number and method, and buildParams emits them as three form fields.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import java.util.ArrayList;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

public class SendVerifySmsRequest extends ApiRequest {

    String deviceId;
    String mobileNum;
    int method;

    public SendVerifySmsRequest(String deviceId, String mobileNum, int method) {
        super(0, "/api/users/login/mobile2/send_verify_sms");
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.method = method;
    }

    @Override
    public ArrayList buildParams(Context appContext) {
        ArrayList params = new ArrayList();

        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile_num", mobileNum));
        // method is sent as decimal text, so 1 becomes "1"; no range check is made here, so any
        // int is passed through.
        params.add(new NameValuePair("method", String.valueOf(method)));
        return params;
    }
}
