/*
 * Logs in with a weibo user id and access token. The constructor builds the by_oauth/weibo path
 * from the game and device ids and passes it with the user id to BindableLoginRequest, and
 * addSubclassParams adds both external values.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * 微博登录
 */
public class WeiboLoginRequest extends BindableLoginRequest {

    String extUserId;
    String extAccessToken;

    public WeiboLoginRequest(String gameId, String deviceId, String extUserId,
                             String extAccessToken) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/weibo",
                extUserId);
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("ext_user_id", this.extUserId));
        params.add(new NameValuePair("ext_access_token", this.extAccessToken));
    }

}
