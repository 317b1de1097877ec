/*
 * Looks up a URS account by username for a game and returns an UrsLoginResponse holding its email.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.urslogin.UrsLoginResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks what the server knows of a URS account (its email and related mobiles) before its login. */
public class UrsAccountLoginRequest extends ApiRequest {
    private final String gameId;
    private final String userName;

    public UrsAccountLoginRequest(String gameId, String userName) {
        // The game id goes only in the path, and the username is the only parameter.
        super(0, "/games/" + gameId + "/urs_account");
        this.gameId = gameId;
        this.userName = userName;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("username", userName));
        return params;
    }

    @Override
    protected UrsLoginResponse parseResponse(Context context, JSONObject json) throws JSONException {
        UrsLoginResponse resp = new UrsLoginResponse();
        resp.email = getString(json, "email", userName);
        return resp;
    }
}
