package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A device's OAuth2 login page call: the JSON that subclasses build goes encrypted with the
 * payload key, beside the device's plain parameters.
 */
public class DeviceLoginRequest extends DeviceBaseRequest {
    private final String deviceId;
    private final byte[] payload;

    public DeviceLoginRequest(String game, String deviceId, byte[] payload) {
        super("/games/" + game + "/devices/" + deviceId + "/users/by_oauth2");
        this.deviceId = deviceId;
        this.payload = payload;
    }

    protected JSONObject buildOauth2LoginJson() {
        return new JSONObject();
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return buildEncryptedParams(deviceId, payload, buildOauth2LoginJson().toString().getBytes());
    }
}
