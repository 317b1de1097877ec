/*
 * Logs in again with a stored account's token through LoginRequest's flow. The game, device and
 * user go in the path, and addParams adds the token, the mapped login_for, the unique id, a guest
 * flag and optional login extras after the shared fields.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/** Logs in again with the token of a stored account. */
public class TokenLoginRequest extends LoginRequest {
    private final String gameId;
    private final String userId;
    private final String deviceId;
    private final String token;
    private final String loginType;
    private final String uniqueId;
    private final boolean guest;

    public TokenLoginRequest(String gameId, String userId, String deviceId, String token, String loginType, String uniqueId, boolean guest) {
        // The game, device and user ids are built only into the path and are not sent again as
        // parameters.
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId + "/by_token");
        this.gameId = gameId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.loginType = loginType;
        this.uniqueId = uniqueId;
        this.guest = guest;
    }

    /**
     * This stays null unless setLoginExtra runs before buildParams, and null is still added under
     * login_extra.
     */
    private String loginExtra;

    /** The extras the account saved at its last login (see AccountRecord.getLoginExtra). */
    public void setLoginExtra(String loginExtra) {
        this.loginExtra = loginExtra;
    }

    @Override
    void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_for", LoginTypeUtil.getLoginFor(loginType)));
        params.add(new NameValuePair("unique_id", uniqueId));
        // The guest flag goes out as "1" or "0".
        params.add(new NameValuePair("is_guest", guest ? "1" : "0"));
        params.add(new NameValuePair("login_extra", loginExtra));
    }
}
