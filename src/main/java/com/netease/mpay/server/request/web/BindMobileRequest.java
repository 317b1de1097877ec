/*
 * Builds the mobile-binding request at a fixed path, sending only the stored device id and token
 * as form pairs.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class BindMobileRequest extends DeviceBaseRequest {
    public BindMobileRequest(String deviceId, String token) {
        super("/api/users/binding/bind_mobile");
        this.deviceId = deviceId;
        this.token = token;
    }

    String deviceId;
    String token;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // Starts from an empty list rather than buildBaseParams, so no opt_fields pair is sent.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }
}
