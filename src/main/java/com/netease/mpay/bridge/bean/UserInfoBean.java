/*
 * Plain holder for a user's id, access token, session key and refresh token; each starts null and
 * is set through its own setter with no checks, and only the access token is read back.
 */
package com.netease.mpay.bridge.bean;

public class UserInfoBean {
    private String userId;
    private String accessToken;
    private String sessionKey;
    private String refreshToken;

    public String getAccessToken(){
        return accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

}
