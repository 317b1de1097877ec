/*
 * Turns a Weibo OAuth2 access token into a login. createRequest builds the request from the game
 * id, the profile's device id and the token string. On success the response is saved through
 * persistLoginInfo with a LoginInfoBuilder made from it. The caller's options go to BaseLoginTask
 * unchanged.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.WeiboLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Logs in with the access token of a Weibo authorization. */
public class WeiboLoginTask extends BaseLoginTask {
    private final Oauth2AccessToken accessToken;

    public WeiboLoginTask(Activity activity, String gameId, String userType, LoginOptions options, Oauth2AccessToken accessToken, LoginResultCallback callback) {
        super(activity, gameId, userType, options, true, callback);
        this.accessToken = accessToken;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) {
        // Only getAccessToken() is read from the token object. The third argument is null.
        return new WeiboLoginRequest(gameId, context.profile.deviceId, null, accessToken.getAccessToken());
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp resp) {
        // Passes true as the last argument, as the Google and QR code login tasks do.
        persistLoginInfo(context, resp, new AccountUtils.LoginInfoBuilder(resp), true);
    }
}
