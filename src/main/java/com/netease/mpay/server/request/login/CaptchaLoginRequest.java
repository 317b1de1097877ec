/*
 * Sends a captcha login: LoginRequest.buildParams adds opt_fields and any account id, then calls
 * addParams here for this call's own fields. LoginRequest then reads the answer's "user" object
 * into a LoginResp, so this class has no parsing of its own.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in with account and password, and the captcha when the server asked for one. */
public class CaptchaLoginRequest extends LoginRequest {
    private final String deviceId;
    private final String loginType;
    private final String account;
    private final String password;
    private final String captcha;
    private final String udid;

    public CaptchaLoginRequest(String deviceId, String loginType, String account, String password, String captcha, String udid) {
        // This is the (int, path) constructor of LoginRequest, so loginId stays null for this
        // call.
        super(1, "/api/users/login/captcha");
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.captcha = captcha;
        this.udid = udid;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        // The server gets the value that LoginTypeUtil.getLoginFor maps loginType to, not
        // loginType itself.
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("password", password));
        // The captcha text goes out as the caller passed it.
        params.add(new NameValuePair("captcha", captcha));
        params.add(new NameValuePair("urs_udid", udid));
    }
}
