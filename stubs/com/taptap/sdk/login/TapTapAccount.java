// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.login;

public class TapTapAccount {
    private String openId;
    private AccessToken accessToken;

    public String getOpenId() {
        return openId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
