package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Facebook登录
 */
public class FacebookLoginRequest extends BindableLoginRequest {

    String extUserId;
    String extAccessToken;
    String deviceId;

    /**
     * extUserId doubles as the login ticket. deviceId is kept in a field but, like gameId, reaches
     * the server only through the path.
     */
    public FacebookLoginRequest(String gameId, String deviceId, String extUserId,
                                String extAccessToken) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/facebook",
                extUserId);
        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addSubclassParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("ext_user_id", this.extUserId));
        params.add(new NameValuePair("ext_access_token", this.extAccessToken));
    }

}
