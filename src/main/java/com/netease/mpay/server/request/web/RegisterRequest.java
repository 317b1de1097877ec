/*
 * Builds the registration request at a fixed path. Its pairs are just the base device_id and
 * opt_fields from buildBaseParams, which RegisterBindRequest then extends.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class RegisterRequest extends DeviceBaseRequest {
    public RegisterRequest(String deviceId) {
        super("/register2");
        this.deviceId = deviceId;
    }

    String deviceId;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        return buildBaseParams(deviceId);
    }
}
