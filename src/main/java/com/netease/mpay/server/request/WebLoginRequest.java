/*
 * Posts a username and password to the web login endpoint and reads back which game and client the
 * scanned page belongs to. The credentials come from withCredentials, which has to run before the
 * request is executed, or both parameters go out with null values.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.QrPayResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs in on a scanned web login page with the user's credentials. */
public class WebLoginRequest extends ApiRequest {


    public WebLoginRequest() {
        super(1, "/api/qrcode/web_login");

    }

    private String userName;
    private String password;

    /**
     * Returns this so it can be chained onto the constructor before the request is handed to
     * ServerClient.
     */
    public WebLoginRequest withCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
        return this;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("username", userName));
        params.add(new NameValuePair("password", password));
        return params;
    }

    @Override
    protected QrPayResponse parseResponse(Context context, JSONObject json) throws JSONException {
        QrPayResponse resp = new QrPayResponse();
        // type and login_flags default to 0; the text fields default to "".
        resp.type = getInt(json, "type");
        resp.gameId = getString(json, "game_id", "");
        resp.appId = getString(json, "app_id", "");
        resp.gameName = getString(json, "game_name", "");
        resp.clientName = getString(json, "client_name", "");
        resp.sourceTag = getString(json, "source_tag", "");
        // Bits read by LoginTypeUtil.rememberLogin: e.g. 3 offers "remember me" ticked, 1 offers
        // it unticked, and 0 hides it.
        resp.loginFlags = getInt(json, "login_flags");
        return resp;
    }
}
