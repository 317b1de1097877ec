/*
 * Sends a QQ account login to the QQ login path. The external user id goes to the bindable base,
 * and the subclass hook sends it again as a form parameter together with the device id and access
 * token.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class QqLoginRequest extends BindableLoginRequest {
    String deviceId;
    String extUserId;
    String extAccessToken;

    public QqLoginRequest(String deviceId, String extUserId, String extAccessToken) {
        super("/api/users/login/qq", extUserId);

        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    /**
     * All three values are added without any emptiness check, in a fixed order that starts with
     * the device id.
     */
    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ext_user_id", extUserId));
        params.add(new NameValuePair("ext_access_token", extAccessToken));
    }
}
