package com.netease.nis.quicklogin.provider;

import android.content.Context;

import com.netease.nis.quicklogin.QuickLogin;

/** Service type 3: the token through the one-pass service, which asks the carrier. */
public class ProxyTokenProvider extends TokenProvider {
    public ProxyTokenProvider(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    @Override
    protected String tokenUrl(String operatorType) {
        return QuickLogin.serverUrl + "/v1/oneclick/token";
    }
}
