/*
 * Exchanges a douyin code for info. buildParams sends the device id and code, and parseResponse
 * returns the whole reply object as JSON text inside a StringResp, which leaves picking out fields
 * to the caller.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.StringResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinInfoRequest extends ApiRequest {
    String deviceId;
    String code;

    public DouyinInfoRequest(String deviceId, String code) {
        super(1, "/api/other/douyin/get_info_by_code");
        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("code", code));
        return params;
    }

    @Override
    protected StringResp parseResponse(Context context, JSONObject data) {
        StringResp resp = new StringResp();
        // No field is picked out here; toString gives compact JSON of every field present in data.
        resp.value = data.toString();
        return resp;
    }
}
