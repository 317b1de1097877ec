/*
 * Gets the token from the gateway's token endpoint at QuickLogin.gatewayUrl; the same URL serves
 * every operator type.
 */
package com.netease.nis.quicklogin.provider;

import android.content.Context;

import com.netease.nis.quicklogin.QuickLogin;

/** Service type 2: the token straight from the carrier's gateway. */
public class DirectTokenProvider extends TokenProvider {
    public DirectTokenProvider(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    @Override
    protected String tokenUrl(String operatorType) {
        return QuickLogin.gatewayUrl + "/token";
    }
}
