/*
 * Reports the user's agree or decline choice for douyin game authorization. buildParams sends the
 * device id, the token, the flag as "1" or "0" and the raw extra JSON text, and parseResponse
 * turns the reply's "code" into a FlagResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinGameAuthRequest extends ApiRequest {
    String deviceId;
    String token;
    boolean isAgree;
    String extraJson;

    public DouyinGameAuthRequest(String deviceId, String token, boolean isAgree, String extraJson) {
        super(1, "/api/users/login/douyin/game_auth");
        this.deviceId = deviceId;
        this.token = token;
        this.isAgree = isAgree;
        this.extraJson = extraJson;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("is_agree", isAgree ? "1" : "0"));
        params.add(new NameValuePair("extra_json", extraJson));
        return params;
    }

    @Override
    protected FlagResp parseResponse(Context context, JSONObject data) {
        // Success means a code of 0. Because optInt falls back to 0, a reply without "code" also
        // yields true, while any other value, such as 1, yields false.
        boolean flag = data.optInt("code", 0) == 0;
        return new FlagResp(flag);
    }
}
