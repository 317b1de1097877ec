/*
 * Checks a mobile number for a user. It sends the user id, the number and the URS udid, and wraps
 * the answer's token in a TokenResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks that a mobile number belongs to the user. */
public class PhoneVerifyRequest extends ApiRequest {
    private final String userId;
    private final String phone;
    private final String udid;

    public PhoneVerifyRequest(String userId, String phone, String udid) {
        // This extends ApiRequest, not LoginRequest, so no opt_fields or account id are sent.
        super(1, "/api/users/mobile/verify");
        this.userId = userId;
        this.phone = phone;
        this.udid = udid;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("mobile", phone));
        params.add(new NameValuePair("urs_udid", udid));
        return params;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) throws JSONException {
        // A missing token gives a TokenResp holding "", not null.
        return new TokenResp(getString(json, "token", ""));
    }
}
