/*
 * Sends the device id, user id and token to the realname confirmation endpoint and turns the reply
 * into a TokenResp holding the server's alert_message text. All three values are fixed at
 * construction and go out on every call.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;

import java.util.ArrayList;

import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class ConfirmRealnameRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    public ConfirmRealnameRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/realname/confirm_realname");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new NameValuePair("device_id", deviceId));
        result.add(new NameValuePair("user_id", userId));
        result.add(new NameValuePair("token", token));
        return result;
    }

    /**
     * The alert_message field is read with an empty string passed as the default, and the same
     * TokenResp type is reused here to carry that text.
     */
    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) {
        return new TokenResp(getString(json, "alert_message", ""));
    }
}
