/*
 * Builds the QR code call for one order and channel: the path names the game and order,
 * buildParams sends the user id, the pay token and the channel as pay_method, and parseResponse
 * returns qrcode_url wrapped in a TokenResp.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for the QR code that pays an order with a channel; the answer is the code's URL. */
public class QrCodeRequest extends ApiRequest {
    private final String gameId;
    private final String userId;
    private final String orderId;
    private final String payToken;
    private final String channel;

    public QrCodeRequest(String gameId, String userId, String payToken, String orderId, String channel) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/qrcode");
        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.payToken = payToken;
        this.channel = channel;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", payToken));
        params.add(new NameValuePair("pay_method", channel));
        return params;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) throws JSONException {
        // qrcode_url is read with no default, unlike the optional strings in the other pay calls
        // here, so the answer is expected to carry it.
        return new TokenResp(getString(json, "qrcode_url"));
    }
}
