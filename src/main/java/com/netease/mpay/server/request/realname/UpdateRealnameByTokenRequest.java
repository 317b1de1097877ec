/*
 * Submits a user's real name and ID details to update their realname record, optionally with a
 * mobile number and up to three proof values: ticket, verify ticket and face token. The
 * constructor fixes the core fields and the ticket. setFaceToken and setVerifyTicket can be
 * chained afterwards, but they must run before buildParams, which is where every optional value is
 * checked. The reply is read into a RealnameInfoResponse.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RealnameInfoResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class UpdateRealnameByTokenRequest extends ApiRequest {
    private String deviceId;
    private String userId;
    private String token;

    private String realName;
    private String idRegion;
    private String idNum;

    private String mobile;
    private String mobileRegion;

    private String ticket;

    private String faceToken;

    private String verifyTicket;

    /**
     * In this signature mobileRegion comes before mobile, so callers must pass them in that order.
     */
    public UpdateRealnameByTokenRequest(String deviceId, String userId, String token, String realName, String idRegion, String idNum, String mobileRegion, String mobile, String ticket) {
        super(1, "/api/users/realname/update_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.realName = realName;
        this.idRegion = idRegion;
        this.idNum = idNum;
        this.ticket = ticket;

        this.mobileRegion = mobileRegion;
        this.mobile = mobile;
    }

    /**
     * Returns this so the call can be chained onto the constructor, e.g. new
     * UpdateRealnameByTokenRequest(...).setFaceToken(t).setVerifyTicket(v).
     */
    public UpdateRealnameByTokenRequest setFaceToken(String faceToken) {
        this.faceToken = faceToken;
        return this;
    }

    public UpdateRealnameByTokenRequest setVerifyTicket(String verifyTicket) {
        this.verifyTicket = verifyTicket;
        return this;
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
        // mobile_region depends on mobile. With mobile "", neither pair is sent even if
        // mobileRegion is set. With a non-empty mobile, the region is sent as it stands.
        if (!TextUtils.isEmpty(mobile)) {
            result.add(new NameValuePair("mobile", mobile));
            result.add(new NameValuePair("mobile_region", mobileRegion));
        }
        // Each optional proof is sent only when non-empty, so a setter that was never called
        // leaves its key out.
        if (!TextUtils.isEmpty(ticket)) {
            result.add(new NameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(verifyTicket)) {
            result.add(new NameValuePair("verify_ticket", verifyTicket));
        }
        if (!TextUtils.isEmpty(faceToken)) {
            result.add(new NameValuePair("face_token", faceToken));
        }
        return result;
    }

    @Override
    protected RealnameInfoResponse parseResponse(Context context, JSONObject json) throws JSONException {
        RealnameInfoResponse resp = new RealnameInfoResponse();
        // getString throws JSONException when realname_type is missing, while optBoolean turns an
        // absent need_aas into false.
        resp.realnameType = json.getString("realname_type");
        resp.needAas = json.optBoolean("need_aas");
        return resp;
    }
}
