/*
 * Holds a Weibo client id and redirect URL, substituting the default Weibo OAuth page when no URL
 * is given; only the client id decides validity.
 */
package com.netease.mpay.auth;

import android.text.TextUtils;

public class WeiboCredentials implements Credentials {

    public String clientId;
    public String redirectUrl;

    public WeiboCredentials(String clientId, String redirectUrl) {
        this.clientId = clientId;
        this.redirectUrl = TextUtils.isEmpty(redirectUrl) ? "https://api.weibo.com/oauth2/default.html" : redirectUrl;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(clientId);
    }
}
