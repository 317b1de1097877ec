/*
 * Posts a login to the account endpoint. The superclass hands addParams its list to fill; this
 * class adds the device, the login_for value, the account, the ticket, the password and the URS
 * udid.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in to the account of a verified mobile number with the ticket of its SMS or one-pass check. */
public class AccountLoginRequest extends LoginRequest {
    private final String deviceId;
    private final String loginType;
    private final String account;
    private final String ticket;
    private final String password;
    private final String udid;

    public AccountLoginRequest(String deviceId, String loginType, String account, String ticket, String password, String udid) {
        super(1, "/api/users/login/account");
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.account = account;
        this.ticket = ticket;
        this.password = password;
        this.udid = udid;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        // getLoginFor keeps a digits-only type, e.g. "7" stays "7", and sends "1" for an empty or
        // non-numeric one such as "urs".
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("ticket", ticket));
        params.add(new NameValuePair("password", password));
        params.add(new NameValuePair("urs_udid", udid));
    }
}
