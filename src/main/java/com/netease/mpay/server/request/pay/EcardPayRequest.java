/*
 * Builds the ecard payment call for one order of one game. The game and order ids go into the
 * request path, the device id and token are sent as parameters, and the reply's order object is
 * read back as an OrderResponse that holds only status and reason.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.GameScopedRequest;
import com.netease.mpay.server.response.BaseResponse;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcardPayRequest extends ApiRequest implements GameScopedRequest {

    String deviceId;
    String token;

    /**
     * The path is formed by plain concatenation of gamdId and orderId, so whatever those strings
     * contain is placed into the path unchanged by this class.
     */
    public EcardPayRequest(String gamdId, String deviceId, String token, String orderId) {
        super(0, "/games/" + gamdId + "/orders/" + orderId + "/payments/ecard");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", deviceId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected BaseResponse parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject jsonOrder = getJsonObject(response, "order");
        // A reply without an order object is treated as a parse failure. Callers get a
        // JSONException rather than an OrderResponse with empty fields.
        if (jsonOrder == null) {
            throw new JSONException("");
        }
        OrderResponse r = new OrderResponse();
        r.status = ApiRequest.getInt(jsonOrder, "status");
        r.reason = ApiRequest.getString(jsonOrder, "reason");
        return r;
    }
}
