/*
 * Pays an order in one step with a pay method chosen by the caller. The path nests the game and
 * order ids under /api/payments/one_step_payment. buildParams sends device_id, token and
 * pay_method. parseResponse turns the reply's order object into an OrderResponse that carries
 * needRepay as well as status and reason.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPaymentRequest extends ApiRequest {
    String deviceId;
    String token;
    String payMethod;

    public OneStepPaymentRequest(String gameId, String deviceId, String token, String orderId, String payMethod) {
        super(0, "/api/payments/one_step_payment/games/" + gameId + "/orders/" + orderId + "/pay");
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("pay_method", payMethod));
        return params;
    }

    @Override
    protected OrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject jsonOrder = getJsonObject(response, "order");
        // A missing order object fails parsing with a JSONException instead of producing a partly
        // filled response.
        if (jsonOrder == null) {
            throw new JSONException("");
        }
        OrderResponse r = new OrderResponse();
        r.status = getInt(jsonOrder, "status");
        r.reason = getString(jsonOrder, "reason");
        // needRepay is true only when need_repay equals 1. Any other number, for example 0 or 2,
        // gives false.
        r.needRepay  = getInt(jsonOrder, "need_repay") == 1;
        return r;
    }
}
