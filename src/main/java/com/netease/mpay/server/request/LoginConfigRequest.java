/*
 * Fetches the game's login settings with the device user's uid as the only GET parameter, the game
 * being named in the path. Times default to 0 and the ticket to null when absent, while guest and
 * SMS login stay enabled unless the server sends false.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.LoginConfigResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the login settings of the game for the device's user. */
public class LoginConfigRequest extends ApiRequest {
    private final String gameId;
    private final String uid;

    public LoginConfigRequest(String gameId, String uid) {
        super(0, "/games/" + gameId + "/login_config");
        this.gameId = gameId;
        this.uid = uid;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("uid", uid));
        return params;
    }

    @Override
    protected LoginConfigResp parseResponse(Context context, JSONObject json) throws JSONException {
        LoginConfigResp resp = new LoginConfigResp();
        resp.expireTime = getLong(json, "expire_time");
        resp.serverTime = getLong(json, "server_time");
        resp.ticket = getString(json, "ticket", null);
        // The default is true, so an answer without these keys leaves guest and mobile login
        // offered.
        resp.enableGuest = getBoolean(json, "guest_login", true);
        resp.enableSms = getBoolean(json, "mobile_login", true);
        // the other settings, which the stored login config takes from it
        resp.extraObject = json;
        // 0 when absent; LoginTypeUtil.ServerFlagCheckerD matches only 3 and 4 as pay styles.
        resp.payStyle = getInt(json, "pay_style", 0);
        resp.payStyleV2 = getBoolean(json, "pay_style_v2", false);
        return resp;
    }
}
