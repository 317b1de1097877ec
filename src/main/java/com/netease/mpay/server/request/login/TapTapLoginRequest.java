/*
 * Logs in with a TapTap account. The external user id goes to the bindable base, and the subclass
 * hook sends it with the device id and the kid and mac_key pair as form parameters.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class TapTapLoginRequest extends BindableLoginRequest {
    String deviceId;
    String extUserId;
    String kid;
    String macKey;

    public TapTapLoginRequest(String deviceId, String extUserId, String kid, String macKey) {
        super("/api/users/login/taptap", extUserId);

        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.kid = kid;
        this.macKey = macKey;
    }

    /**
     * Every parameter is added unconditionally, device id first, so none of them is dropped when
     * it is empty.
     */
    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ext_user_id", extUserId));
        params.add(new NameValuePair("kid", kid));
        params.add(new NameValuePair("mac_key", macKey));
    }
}
