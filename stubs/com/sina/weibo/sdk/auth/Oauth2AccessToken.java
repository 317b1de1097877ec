// Stand-in for the Weibo SDK (not served): the Weibo app is never installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
