/*
 * Receives the Douyin authorization callback intent and relays its outcome through
 * AuthResultBroadcaster on the Douyin action. onCreate applies the server locale and checks that a
 * client key is configured. It then lets DouYinOpenApi parse the intent, which calls back into
 * onResp or onErrorIntent. A successful response whose state passes StateValidator yields code 0
 * with the auth code; every other path yields code 1 with the login-failed text.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.ChannelSupport;
import com.netease.mpay.LocaleSettings;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;

public class DouYinHandlerActivity extends Activity implements IApiEventHandler {

    /** Null when the intent was not handled here (no Douyin client key). */
    protected DouYinOpenApi douYinApi;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.log("DouYinHandlerActivity onCreate");
        super.onCreate(savedInstanceState);

        LocaleSettings localeSettings = ServerConfig.sConfig;
        if (localeSettings != null)
            localeSettings.applyLocale(this);

        resources = getResources();
        // Channel parameter 21 is read as a string; a lookup exception or wrong type is logged and
        // treated like an empty key.
        String clientKey = null;
        try {
            clientKey = (String) ChannelSupport.getParam(this, 21);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // Without a key the activity reports failure and finishes before handleIntent runs.
        if (TextUtils.isEmpty(clientKey)) {
            new AuthResultBroadcaster(1, resources.getString(R.string.netease_mpay__login_failed))
                    .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
            return;
        }
        douYinApi = DouYinOpenApiFactory.create(this);
        douYinApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        new AuthResultBroadcaster(1, resources.getString(R.string.netease_mpay__login_failed))
                .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.log("DouYinAuth onResp");
        try {
            // Only type 2 responses are handled; any other type leaves the activity open with no
            // broadcast.
            if (baseResp.getType() == 2) {
                Authorization.Response resp = (Authorization.Response) baseResp;

                // The loop runs once: a valid state breaks out, otherwise the thrown exception
                // reaches the catch below and is reported as failure, as is a failed cast.
                do {
                    if (new AuthResultBroadcaster.StateValidator(this).isValid(resp.state)) {
                        break;
                    }
                    throw new Exception();
                } while (false);

                // A success flag with an empty auth code still counts as failure.
                if (resp.isSuccess() && !TextUtils.isEmpty(resp.authCode)) {
                    new AuthResultBroadcaster(0, resp.authCode)
                            .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
                } else {
                    new AuthResultBroadcaster(1, resources.getString(R.string.netease_mpay__login_failed))
                            .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
                }
            }
        } catch (Exception e) {
            new AuthResultBroadcaster(1, resources.getString(R.string.netease_mpay__login_failed))
                .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
        }
    }
}
