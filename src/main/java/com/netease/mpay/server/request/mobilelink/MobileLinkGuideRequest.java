package com.netease.mpay.server.request.mobilelink;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks whether the mobile link guide is shown to the account. */
public class MobileLinkGuideRequest extends ApiRequest {
    private final String deviceId;
    private final String userId;
    private final String token;

    public MobileLinkGuideRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/login/mobile/guide");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject json) throws JSONException {
        return new FlagResp(getBoolean(json, "show_guide"));
    }
}
