/*
 * Sends an Alipay auth code and app id, together with the device, user and token, to verify the
 * user's real name. The reply is read into a RealnameInfoResponse holding the realname type,
 * masked name and ID number, the ID region and a verify ticket. Every parameter is fixed at
 * construction and sent on each call.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class VerifyRealnameByAlipayRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String appId;
    String authCode;

    public VerifyRealnameByAlipayRequest(String deviceId, String userId, String token, String appId, String authCode) {
        super(1, "/api/users/realname/verify_by_alipay");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.appId = appId;
        this.authCode = authCode;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new NameValuePair("device_id", deviceId));
        result.add(new NameValuePair("user_id", userId));
        result.add(new NameValuePair("token", token));
        result.add(new NameValuePair("app_id", appId));
        result.add(new NameValuePair("auth_code", authCode));
        return result;
    }

    @Override
    protected RealnameInfoResponse parseResponse(Context context, JSONObject json) throws JSONException {
        RealnameInfoResponse resp = new RealnameInfoResponse();
        // Five fields are read with getString, so a reply missing any of realname_type,
        // mask_realname, id_region, mask_id_num or verify_ticket throws JSONException and returns
        // no partial response. Only need_aas is optional; it becomes false when absent.
        resp.realnameType = json.getString("realname_type");
        resp.needAas = json.optBoolean("need_aas");
        resp.maskRealname = json.getString("mask_realname");
        resp.idRegion = json.getString("id_region");
        resp.maskIdNum = json.getString("mask_id_num");
        resp.verifyTicket = json.getString("verify_ticket");

        return resp;
    }
}
