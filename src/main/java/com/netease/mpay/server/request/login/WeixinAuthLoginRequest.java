/*
 * Logs in with a weixin authorization code. The constructor passes the auth path and the code to
 * BindableLoginRequest, and addSubclassParams sends the device id, the code and loginAppId without
 * checking for empty values.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class WeixinAuthLoginRequest extends BindableLoginRequest {
    String code;
    String deviceId;
    String loginAppId;

    public WeixinAuthLoginRequest(String deviceId, String weixinCode, String loginAppId) {
        super("/api/users/login/weixin/auth", weixinCode);
        this.deviceId = deviceId;
        this.code = weixinCode;
        this.loginAppId = loginAppId;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("code", code));
        params.add(new NameValuePair("login_appid", loginAppId));
    }
}
