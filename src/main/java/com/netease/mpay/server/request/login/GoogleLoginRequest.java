/*
 * Builds a Google login request on the shared bindable login path. The constructor fixes the
 * endpoint and passes an empty second argument to the base class. addSubclassParams then adds
 * game, device and code fields when the base class asks for them.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class GoogleLoginRequest extends BindableLoginRequest {

    String gameId;
    String deviceId;
    String code;

    public GoogleLoginRequest(String gameId, String deviceId, String code) {
        super("/api/users/login/google", "");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addSubclassParams(ArrayList params) {
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("code", code));
    }
}
