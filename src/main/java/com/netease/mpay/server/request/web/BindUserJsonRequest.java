/*
 * Extends the parent device login request by adding bind_user_id and bind_token to the JSON body
 * the parent builds. The path, device id and payload handling stay with the parent.
 */
package com.netease.mpay.server.request.web;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserJsonRequest extends DeviceLoginRequest {
    public BindUserJsonRequest(String game, String deviceId, byte[] payload, String bindUserId, String bindToken) {
        super(game, deviceId, payload);
        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    @Override
    protected JSONObject buildOauth2LoginJson() {
        JSONObject jsonObject = super.buildOauth2LoginJson();
        try {
            jsonObject.put("bind_user_id", bindUserId);
            jsonObject.put("bind_token", bindToken);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jsonObject;
    }

    String bindUserId;
    String bindToken;
}
