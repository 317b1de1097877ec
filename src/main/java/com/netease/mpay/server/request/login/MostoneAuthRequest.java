/*
 * Builds a bindable login request for the mostone auth endpoint. Unlike the Google request, the
 * code goes to the base constructor and is also sent as a form field along with the device ID.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class MostoneAuthRequest extends BindableLoginRequest {

    String deviceId;
    String code;

    public MostoneAuthRequest(String deviceId, String code) {
        super("/api/users/login/mostone/auth", code);
        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("code", code));
    }
}
