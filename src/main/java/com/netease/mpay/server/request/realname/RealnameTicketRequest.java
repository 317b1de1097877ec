/*
 * Asks the server for a realname ticket for a signed-in device and user, tagged with an integer
 * purpose. The reply's ticket field comes back inside a TokenResp.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;

import java.util.ArrayList;

import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class RealnameTicketRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    int purpose;

    public RealnameTicketRequest(String deviceId, String userId, String token, int purpose) {
        super(1, "/api/user/realname/ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.purpose = purpose;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new NameValuePair("device_id", deviceId));
        result.add(new NameValuePair("user_id", userId));
        result.add(new NameValuePair("token", token));
        // purpose is sent as its decimal text, so for example 2 becomes "2".
        result.add(new NameValuePair("purpose", String.valueOf(purpose)));
        return result;
    }

    /**
     * An empty string is passed as the default in case the reply has no ticket field.
     */
    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) {
        return new TokenResp(getString(json, "ticket", ""));
    }
}
