/*
 * Fetches one order's epay payment details: buildParams sends the user id and pay token, and
 * parseResponse hands the JSON to EpayOneStepPaymentRequest's parser, so both calls read
 * epay_params the same way, then sets the order id from this answer.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches what the epay SDK needs to pay an order by bank card. */
public class PayResultRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String orderId;
    private final String payToken;

    public PayResultRequest(String gameId, String userId, String payToken, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/result");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.payToken = payToken;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", payToken));
        return params;
    }

    /** The order and the user's epay login (epay_params, as the one-step payment answers them). */
    @Override
    protected EpayPayResp parseResponse(Context context, JSONObject json) throws JSONException {
        // The EpayOneStepPaymentRequest is built only for its parser and is never sent; its last
        // argument is null.
        EpayPayResp resp = new EpayOneStepPaymentRequest(gameId, userId, payToken, orderId, null).parseResponse(context, json);
        // orderId is set after the shared parse, so this answer's order_id replaces whatever that
        // parser stored, and it is null when absent.
        resp.orderId = getString(json, "order_id", null);
        return resp;
    }
}
