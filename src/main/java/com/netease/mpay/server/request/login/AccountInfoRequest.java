package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the details of an account for the user centre. */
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
        JSONObject user = getJSONObject(json, "user");
        resp.uid = getString(user, "id");
        resp.nickname = getString(user, "nickname", "");
        resp.mobile = getString(user, "mobile", "");
        resp.email = getString(user, "email", "");
        return resp;
    }
}
