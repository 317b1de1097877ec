package com.netease.mpay.server.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device with the game's server on first use: the answer is the device's id and the
 * key of its encrypted calls, which the profile keeps.
 */
public class CreateDeviceRequest extends ApiRequest {
    private final AccountInfo2 profile;
    private final ArrayList<NameValuePair> deviceParams;

    public CreateDeviceRequest(String gameId, AccountInfo2 profile, ArrayList<NameValuePair> deviceParams) {
        super(1, "/games/" + gameId + "/devices");
        this.profile = profile;
        this.deviceParams = deviceParams;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return deviceParams;
    }

    @Override
    protected AccountInfo2 parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject device = getJSONObject(json, "device");
        profile.deviceId = getString(device, "id");
        profile.clientId = Base64Util.decode(getString(device, "key"));
        profile.secretKey = profile.clientId;
        return profile;
    }
}
