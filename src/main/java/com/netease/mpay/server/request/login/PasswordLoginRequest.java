/*
 * Logs in by username and password through LoginRequest's flow. The game and device go in the
 * path, and addParams adds the credentials, session, extra data, URS udid and mapped login_for
 * after opt_fields and any account id.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in with username and password. */
public class PasswordLoginRequest extends LoginRequest {
    private final String gameId;
    private final String deviceId;
    private final String username;
    private final String password;
    private final String sessionId;
    private final String extraData;
    private final String udid;
    private final String loginType;

    public PasswordLoginRequest(String gameId, String deviceId, String username, String password, String sessionId, String extraData, String udid, String loginType) {
        // The game id and device id are built only into this path and are not repeated as
        // parameters.
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/by_password");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.username = username;
        this.password = password;
        this.sessionId = sessionId;
        this.extraData = extraData;
        this.udid = udid;
        this.loginType = loginType;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("username", username));
        params.add(new NameValuePair("password", password));
        // sessionId and extraData are sent as given, null included.
        params.add(new NameValuePair("session_id", sessionId));
        params.add(new NameValuePair("extra_data", extraData));
        params.add(new NameValuePair("urs_udid", udid));
        // The server gets LoginTypeUtil's mapping of loginType.
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
    }
}
