/*
 * Logs in with a yixin authorization code. The constructor passes the auth path and the code to
 * BindableLoginRequest, and addSubclassParams sends the device id and the code.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class YixinAuthLoginRequest extends BindableLoginRequest {

    String code;
    String deviceId;

    public YixinAuthLoginRequest(String deviceId, String code) {
        super("/api/users/login/yixin/auth", code);
        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", this.deviceId));
        params.add(new NameValuePair("code", this.code));
    }

}
