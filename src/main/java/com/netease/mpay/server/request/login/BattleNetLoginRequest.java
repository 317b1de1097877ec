/*
 * Builds the parameters for the battle_net auth login. The constructor passes the path and the SSO
 * token up to BindableLoginRequest, and addSubclassParams adds the device id and token, plus
 * scene=refresh and a user id when setUser was called.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 暴雪通行证登录
 */
public class BattleNetLoginRequest extends BindableLoginRequest {
    private String deviceId;
    private String ssoToken;
    private BattleNetUser user;

    public BattleNetLoginRequest(String deviceId, String ssoToken) {
        super("/api/users/login/battle_net/auth", ssoToken);
        this.deviceId = deviceId;
        this.ssoToken = ssoToken;
    }

    /**
     * Fluent setter that returns this; it must run before addSubclassParams for the refresh fields
     * to appear.
     */
    public BattleNetLoginRequest setUser(BattleNetUser user) {
        this.user = user;

        return this;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("sso_token", ssoToken));

        if (null != user) {
            params.add(new NameValuePair("scene", "refresh"));
            params.add(new NameValuePair("user_id", user.userId));
        }
    }

    public static class BattleNetUser {
        public String userId;
    }
}
