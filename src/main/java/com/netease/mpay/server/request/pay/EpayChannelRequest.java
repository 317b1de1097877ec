/*
 * Builds the call that asks for a user's epay login for one order: the constructor puts the game
 * and order into the path, buildParams sends the user, pay token, order type, order number and
 * orientation, and parseResponse reads the answer into a NameResp. The game and order ids travel
 * only in the path; the parameters never repeat them.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.NameResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the epay login of the user that pays an order with a bank card. */
public class EpayChannelRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String orderId;
    private final String payToken;
    private final String orderType;
    private final String orderNo;
    private final boolean landscape;

    public EpayChannelRequest(String gameId, String userId, String payToken, String orderId, String orderType, String orderNo, boolean landscape) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/epay");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.payToken = payToken;
        this.orderType = orderType;
        this.orderNo = orderNo;
        this.landscape = landscape;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", payToken));
        params.add(new NameValuePair("order_type", orderType));
        params.add(new NameValuePair("order_no", orderNo));
        // The landscape flag goes as "1" or "0", not as true or false.
        params.add(new NameValuePair("landscape", landscape ? "1" : "0"));
        return params;
    }

    @Override
    protected NameResp parseResponse(Context context, JSONObject json) throws JSONException {
        NameResp resp = new NameResp();
        // A missing order_id or name gives null rather than an empty string, so callers must check
        // for null; level is read with no default.
        resp.orderId = getString(json, "order_id", null);
        resp.name = getString(json, "name", null);
        resp.level = getInt(json, "level");
        return resp;
    }
}
