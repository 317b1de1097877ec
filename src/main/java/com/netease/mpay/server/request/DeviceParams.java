package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.TimestampResp;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server about the device of a profile (model, system, app); the answer is the version of
 * the profile the server now holds. create gives the parameters that name the device's profile.
 */
public class DeviceParams extends ApiRequest {
    private final AccountInfo2 profile;
    private final ArrayList<NameValuePair> deviceParams;

    public DeviceParams(String deviceId, AccountInfo2 profile, ArrayList<NameValuePair> deviceParams) {
        super(1, "/api/devices/" + deviceId + "/profile");
        this.profile = profile;
        this.deviceParams = deviceParams;
    }

    /** The ids of the profile: its device id and, when known, its unique id and user. */
    public static ArrayList<NameValuePair> create(AccountInfo2 profile) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", profile.deviceId));
        if (!TextUtils.isEmpty(profile.uniqueId)) {
            params.add(new NameValuePair("unique_id", profile.uniqueId));
        }
        if (!TextUtils.isEmpty(profile.uid)) {
            params.add(new NameValuePair("uid", profile.uid));
        }
        return params;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = create(profile);
        if (deviceParams != null) {
            params.addAll(deviceParams);
        }
        return params;
    }

    @Override
    protected TimestampResp parseResponse(Context context, JSONObject json) throws JSONException {
        return new TimestampResp(getLong(json, "version"));
    }
}
