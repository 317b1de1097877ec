/*
 * Sets a password on a mobile login account by posting the device id, token and password to the
 * set_pwd path. It extends ApiRequest directly instead of a login base, so buildParams creates the
 * whole parameter list itself.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class SetPasswordRequest extends ApiRequest {
    String deviceId;
    String token;
    String password;
    String urlsUdid;

    public SetPasswordRequest(String deviceId, String token, String password, String urlsUdid) {
        super(1, "/api/users/login/mobile/set_pwd");
        this.deviceId = deviceId;
        this.token = token;
        this.password = password;
        this.urlsUdid = urlsUdid;

    }

    @Override
    public ArrayList buildParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("password", password));
        // The udid is optional: it is added only when it is non-empty. It is sent under the key
        // urs_udid, while the field itself is named urlsUdid.
        if (!TextUtils.isEmpty(urlsUdid)) {
            params.add(new NameValuePair("urs_udid", urlsUdid));
        }


        return params;
    }
}
