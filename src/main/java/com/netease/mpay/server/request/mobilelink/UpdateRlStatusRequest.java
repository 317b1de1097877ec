/*
 * Request that sets a user's rl status for a scene, sending device id, user id and token with it.
 * The status the server reports back is returned as an integer response.
 */
package com.netease.mpay.server.request.mobilelink;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.IntegerResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateRlStatusRequest extends ApiRequest {

    String userId;
    String token;
    String deviceId;
    boolean rlStatus;
    String scene;

    public UpdateRlStatusRequest(String deviceId, String userId, String token, boolean rlStatus, String scene) {
        super(1, "/api/users/login/mobile/update_rl_status");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.rlStatus = rlStatus;
        this.scene = scene;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        // The boolean is sent as "1" for true and "0" for false, never as a word.
        params.add(new NameValuePair("rl_status", rlStatus ? "1" : "0"));
        params.add(new NameValuePair("scene", scene));

        return params;
    }

    @Override
    protected IntegerResp parseResponse(Context context, JSONObject json) {
        // The returned value is read from the reply's rl_status, not copied from the rlStatus
        // field that was sent, so the two can differ.
        return new IntegerResp(getInt(json, "rl_status"));
    }
}
