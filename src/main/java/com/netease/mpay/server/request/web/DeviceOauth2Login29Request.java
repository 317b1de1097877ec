/*
 * Builds an OAuth2 device login request on the same by_oauth2 path shape as the type-25 variant,
 * with login_type 29. buildParams turns the JSON, including bind fields when present, into bytes
 * and encrypts them with the payload as salt. The result is sent as the params pair after the base
 * device_id and opt_fields.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOauth2Login29Request extends DeviceBaseRequest {

    public DeviceOauth2Login29Request(String game, String deviceId, byte[] payload) {
        this(game, deviceId, payload, null);
    }

    public DeviceOauth2Login29Request(String game, String deviceId, byte[] payload, LoginRequest.BindInfo bindInfo) {
        // For example, game g2 and device d2 give /games/g2/devices/d2/users/by_oauth2.
        super("/games/" + game + "/devices/" + deviceId + "/users/by_oauth2");
        this.deviceId = deviceId;
        this.payload = payload;
        this.bindInfo = bindInfo;
    }

    String deviceId;
    LoginRequest.BindInfo bindInfo;
    byte[] payload;

    private JSONObject buildOauth2LoginJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type", 29);

            if (bindInfo != null) {
                jsonObject.put("bind_user_id", bindInfo.bindUserId);
                jsonObject.put("bind_token", bindInfo.bindToken);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jsonObject;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // getBytes with no argument encodes the JSON text in the platform default charset.
        return buildEncryptedParams(deviceId, payload, buildOauth2LoginJson().toString().getBytes());
    }
}
