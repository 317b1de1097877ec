/*
 * Builds the check-bound-mobile API call from a user's credentials, a scene and a mobile number,
 * copying the credential fields when it is constructed. buildParams turns these fields into
 * request parameters, and parseResponse reduces the JSON reply to a ResultInfo that carries only
 * its message.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CheckBoundMobileRequest extends ApiRequest {
    public final String userId;

    public final String token;

    public final String roleId;

    public final String hostId;

    public final String scene;

    public final String mobile;

    public CheckBoundMobileRequest(UserInfo.Credentials userInfo, String scene, String mobile) {
        super(1, "/api/bind_mobile/v3/client/check_bound_mobile");
        this.userId = userInfo.userId;
        this.token = userInfo.token;
        this.roleId = userInfo.roleId;
        this.hostId = userInfo.hostId;
        this.scene = scene;
        this.mobile = mobile;
    }

    @Override
    public final ArrayList<RequestParam> buildParams() {
        ArrayList<RequestParam> requestParams = new ArrayList<RequestParam>();
        requestParams.add(new RequestParam("user_id", this.userId));
        requestParams.add(new RequestParam("scene", this.scene));
        requestParams.add(new RequestParam("token", this.token));
        requestParams.add(new RequestParam("mobile_num", this.mobile));
        // Role and host are sent as a pair: both go only when neither is null or empty, so
        // credentials with just one of them send neither.
        if (!TextUtils.isEmpty(this.roleId) && !TextUtils.isEmpty(this.hostId)) {
            requestParams.add(new RequestParam("role_id", this.roleId));
            requestParams.add(new RequestParam("host_id", this.hostId));
        }
        return requestParams;
    }

    @Override
    public final Object parseResponse(JSONObject response) {
        // Only "msg" is copied into the result, so nothing else from the reply reaches the caller
        // through this object.
        ResultInfo returnObj = new ResultInfo();
        response.optInt("code");
        returnObj.message = response.optString("msg");
        return returnObj;
    }
}
