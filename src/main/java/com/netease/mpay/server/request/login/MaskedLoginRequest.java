/*
 * Logs in to a remembered account by LoginRequest's flow. addParams adds the device, the mapped
 * login_for, the account, the password and the URS udid after the shared fields.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in to a remembered account (shown masked) with its password, Base64-encoded. */
public class MaskedLoginRequest extends LoginRequest {
    private final String deviceId;
    private final String loginType;
    private final String account;
    private final String password;
    private final String udid;

    public MaskedLoginRequest(String deviceId, String loginType, String account, String password, String udid) {
        // This uses the (int, path) constructor of LoginRequest, so loginId is null.
        super(1, "/api/users/login/masked");
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.udid = udid;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
        params.add(new NameValuePair("account", account));
        // The password goes out exactly as passed in; this class does no encoding of its own.
        params.add(new NameValuePair("password", password));
        params.add(new NameValuePair("urs_udid", udid));
    }
}
