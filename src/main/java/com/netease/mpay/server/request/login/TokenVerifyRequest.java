/*
 * Checks a stored account's token for a scene and returns the server's ticket in a TokenResp. It
 * extends ApiRequest directly, so only the device, user, token and scene are sent.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks the token of a stored account and gives a ticket of its login to an outside page. */
public class TokenVerifyRequest extends ApiRequest {
    private final String deviceId;
    private final String userId;
    private final String token;
    private final String scene;

    public TokenVerifyRequest(String deviceId, String userId, String token, String scene) {
        super(1, "/api/users/login/token/verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        // The scene is sent as given and is not checked here.
        params.add(new NameValuePair("scene", scene));
        return params;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) throws JSONException {
        // The ticket is read with no fallback, unlike PhoneVerifyRequest, which falls back to "".
        return new TokenResp(getString(json, "ticket"));
    }
}
