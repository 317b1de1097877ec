/*
 * Pairs a client id with a client secret; isValid accepts the pair only when neither string is
 * null or empty.
 */
package com.netease.mpay.auth;

import android.text.TextUtils;

public class AppCredentials implements Credentials {
    public String clientId;
    public String clientSecret;

    public AppCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
    }
}
