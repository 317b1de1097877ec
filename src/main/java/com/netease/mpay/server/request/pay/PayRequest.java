/*
 * Builds the balance-pay call for one game order: the constructor fixes the path from the game and
 * order ids, buildParams sends the user id, the game's order, the session id, the fun code and the
 * game's extra data, and parseResponse reads success, code and message into a StatusResp. Unlike
 * the other pay calls here, it sends a session id in place of a pay token.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.StatusResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Pays a game order with the user's account balance (the MGB pay of the game). */
public class PayRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String orderId;
    private final String gamePayOrder;
    private final String sessionId;
    private final int mgbFun;
    private final String gameExtData;

    public PayRequest(String gameId, String userId, String orderId, String gamePayOrder, String sessionId, int mgbFun, String gameExtData) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/pay");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.gamePayOrder = gamePayOrder;
        this.sessionId = sessionId;
        this.mgbFun = mgbFun;
        this.gameExtData = gameExtData;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("game_order", gamePayOrder));
        params.add(new NameValuePair("session_id", sessionId));
        // mgbFun goes as decimal text, so 3 becomes "3".
        params.add(new NameValuePair("fun", String.valueOf(mgbFun)));
        params.add(new NameValuePair("ext_data", gameExtData));
        return params;
    }

    @Override
    protected StatusResp parseResponse(Context context, JSONObject json) throws JSONException {
        StatusResp resp = new StatusResp();
        resp.success = getBoolean(json, "success");
        resp.code = getInt(json, "code");
        // message falls back to an empty string when absent; success and code are read with no
        // default.
        resp.message = getString(json, "message", "");
        return resp;
    }
}
