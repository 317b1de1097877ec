package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in with an account of an outside party, by the code or user id it gave. */
public class ThirdPartyLoginRequest extends LoginRequest {
    private final String deviceId;
    private final String account;

    public ThirdPartyLoginRequest(String deviceId, String account) {
        super(1, "/api/users/login/third_party");
        this.deviceId = deviceId;
        this.account = account;
    }

    /** Who the user is at the outside party. */
    public static class ThirdPartyUser {
        public String userId;
    }

    private ThirdPartyUser user;

    public ThirdPartyLoginRequest setUser(ThirdPartyUser user) {
        this.user = user;
        return this;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("ext_user_id", user == null ? null : user.userId));
    }
}
