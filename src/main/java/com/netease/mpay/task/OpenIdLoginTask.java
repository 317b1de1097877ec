/*
 * Logs in with an open id and access token from a third-party authorization. parseCredential turns
 * the authorization's JSON object into an OpenIdCredential. The task sends the open id and token
 * with the device id, and a successful response is persisted as the login.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.QqLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.module.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenIdLoginTask extends BaseLoginTask {

    /**
     * expiresAt holds an absolute time in epoch milliseconds, as set by parseCredential.
     */
    static public class OpenIdCredential {
        public String openId;
        public String accessToken;
        public long expiresAt;
    }

    private OpenIdCredential credential;

    public OpenIdLoginTask(Activity activity, String appId, String gameId, LoginOptions options, OpenIdCredential credential, LoginResultCallback callback) {
        super(activity, appId, gameId, options, true, callback);
        this.credential = credential;
    }

    @Override
    protected LoginRequest createRequest(TaskContext context) throws ServerException.ServerRejectException {
        // A null credential, or an empty open id or token, fails locally with the generic login
        // failure message.
        if (credential == null || TextUtils.isEmpty(credential.openId) || TextUtils.isEmpty(credential.accessToken)) {
            throw new ServerException.ServerRejectException(PluginFacade.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new QqLoginRequest(context.profile.deviceId, credential.openId, credential.accessToken);
    }

    @Override
    protected void onLoginSuccess(TaskContext context, LoginResp response) {
        persistLoginInfo(context, response, new AccountUtils.LoginInfoBuilder(response), true);
    }

    // Reads "openid", "access_token" and "expires_in" (seconds) from a JSONObject; returns null on failure.
    static public OpenIdCredential parseCredential(Object qqAuthInfo) {
        try {
            OpenIdCredential cre = new OpenIdCredential();
            JSONObject payload = (JSONObject)qqAuthInfo;
            cre.openId = payload.getString("openid");
            cre.accessToken = payload.getString("access_token");
            // expires_in counts seconds from now: a value of "7200" read at time T gives T +
            // 7,200,000 milliseconds.
            cre.expiresAt = System.currentTimeMillis() + Long.valueOf(payload.getString("expires_in")) * 1000;
            return cre;
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (ClassCastException e) {
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }
}
