/*
 * Builds the device-based Apple sign-in auth request sent to a fixed path. The three-argument
 * constructor delegates with null bind info, and buildParams starts from the base device_id and
 * opt_fields pairs, appending bind pairs only when bind info was given.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class AppleAuthRequest extends DeviceBaseRequest {
    public AppleAuthRequest(String gameId, String deviceId, byte[] payload) {
        this(gameId, deviceId, payload, null);
    }

    public AppleAuthRequest(String game, String deviceId, byte[] payload, LoginRequest.BindInfo bindInfo) {
        super("/api/users/login/apple/auth");
        this.deviceId = deviceId;
        this.payload = payload;
        this.bindInfo = bindInfo;
    }

    String deviceId;
    LoginRequest.BindInfo bindInfo;
    byte[] payload;

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = buildBaseParams(deviceId);
        // Both bind fields are added together or not at all, and always after the base pairs.
        if (bindInfo != null) {
            pairs.add(new NameValuePair("bind_user_id", bindInfo.bindUserId));
            pairs.add(new NameValuePair("bind_token", bindInfo.bindToken));
        }
        return pairs;
    }
}
