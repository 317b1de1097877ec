/*
 * Sends device info to a caller-supplied URL, which resolveUrl returns as-is. buildParams starts
 * from device_id and opt_fields, then adds optional udid, user id and bind pairs. Bind info starts
 * null and is sent only if setBindInfo is called before buildParams.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class UrsUdidRequest extends DeviceBaseRequest {
    public UrsUdidRequest(String url, String deviceId, String udid, String mcGameId) {
        super("");
        this.url = url;
        this.deviceId = deviceId;
        this.udid = udid;
        // The mcGameId argument is stored as userId and sent as user_id.
        this.userId = mcGameId;
        this.bindInfo = null;
    }

    public void setBindInfo(LoginRequest.BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    @Override
    public String resolveUrl(Activity activity, String prefix) {
        return url;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = buildBaseParams(deviceId);
        // TextUtils.isEmpty treats null and the empty string alike, so either one omits the pair.
        if (!TextUtils.isEmpty(udid)) {
            pairs.add(new NameValuePair("urs_udid", udid));
        }
        if (!TextUtils.isEmpty(userId)) {
            pairs.add(new NameValuePair("user_id", userId));
        }
        if (this.bindInfo != null) {
            pairs.add(new NameValuePair("bind_user_id", bindInfo.bindUserId));
            pairs.add(new NameValuePair("bind_token", bindInfo.bindToken));
        }
        return pairs;
    }

    String udid;
    String deviceId;
    String userId;

    String url;
    LoginRequest.BindInfo bindInfo;
}
