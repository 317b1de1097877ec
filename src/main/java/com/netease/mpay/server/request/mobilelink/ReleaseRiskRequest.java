/*
 * Request that sends a verify ticket for a user's mobile login to the release_risk endpoint, along
 * with device id, user id and token, and turns the reply into a flag response.
 */
package com.netease.mpay.server.request.mobilelink;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReleaseRiskRequest extends ApiRequest {

    String userId;
    String token;
    String deviceId;
    String riskTicket;

    public ReleaseRiskRequest(String deviceId, String userId, String token, String riskTicket) {
        super(1, "/api/users/login/mobile/release_risk");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.riskTicket = riskTicket;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        // The ticket passed to the constructor goes out under the field name rl_verify_ticket.
        params.add(new NameValuePair("rl_verify_ticket", riskTicket));
        return params;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject json) {
        // Only the reply's success field is read and every other field is dropped, so callers see
        // a single boolean.
        FlagResp rsp = new FlagResp(getBoolean(json, "success"));

        return rsp;
    }
}
