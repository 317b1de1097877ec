/*
 * Verifies a real name and ID number for the signed-in user by sending all six values on every
 * call. It then reads the realname type and display hints from the reply. Unlike the update
 * request, it has no optional parameters.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class VerifyRealnameRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String realName;
    String idRegion;
    String idNum;

    public VerifyRealnameRequest(String deviceId, String userId, String token, String realName, String idRegion, String idNum) {
        super(1, "/api/users/realname/verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.idRegion = idRegion;
        this.realName = realName;
        this.idNum = idNum;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new NameValuePair("device_id", deviceId));
        result.add(new NameValuePair("user_id", userId));
        result.add(new NameValuePair("token", token));
        result.add(new NameValuePair("realname", realName));
        result.add(new NameValuePair("id_region", idRegion));
        result.add(new NameValuePair("id_num", idNum));

        return result;
    }

    @Override
    protected RealnameInfoResponse parseResponse(Context context, JSONObject json) throws JSONException {
        RealnameInfoResponse resp = new RealnameInfoResponse();
        // realname_type is required and throws JSONException if absent. need_aas and show_close
        // fall back to false. message stays null when its key is missing, because null is passed
        // as the default, so callers must check it before use.
        resp.realnameType = json.getString("realname_type");
        resp.needAas = json.optBoolean("need_aas");
        resp.message = json.optString("message", null);
        resp.showClose = json.optBoolean("show_close");
        return resp;
    }
}
