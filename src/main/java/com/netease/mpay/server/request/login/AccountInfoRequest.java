/*
 * Asks, as a GET, whether the account of a device and mobile number is verified, sending the
 * device id, the mobile number and the token. The answer must hold a "user" object; only its
 * verified flag is kept.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the security state of an account (before a payment: an unverified account sets its password first). */
public class AccountInfoRequest extends ApiRequest {
    private final String deviceId;
    private final String mobile;
    private final String token;

    public AccountInfoRequest(String deviceId, String mobile, String token) {
        super(0, "/api/users/info");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected AccountResp parseResponse(Context context, JSONObject json) throws JSONException {
        AccountResp resp = new AccountResp();
        // getJSONObject throws when "user" is missing, which processResponse turns into an
        // UnknownServerException; a user without "verified" counts as unverified.
        resp.verified = getBoolean(getJSONObject(json, "user"), "verified");
        return resp;
    }
}
