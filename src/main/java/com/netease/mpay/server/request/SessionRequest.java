/*
 * Polls the state of a login QR code session by sending the game, the user and the session token
 * as GET parameters. The answer is reduced to its status number, which is 0 when the server leaves
 * it out or sends a non-number, so callers cannot tell a 0 status from a missing one.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.QrCodeQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the state of a login QR code session of the user. */
public class SessionRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String sessionToken;

    public SessionRequest(String gameId, String userId, String sessionToken) {
        super(0, "/api/qrcode/session");
        this.gameId = gameId;
        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("session_token", sessionToken));
        return params;
    }

    @Override
    protected QrCodeQueryResponse parseResponse(Context context, JSONObject json) throws JSONException {
        QrCodeQueryResponse resp = new QrCodeQueryResponse();
        // Falls back to 0 through getInt's default when "status" is missing.
        resp.status = getInt(json, "status");
        return resp;
    }
}
