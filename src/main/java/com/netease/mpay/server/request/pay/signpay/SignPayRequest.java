/*
 * Pays an order through the user's signed contract. The path carries game and order ids, and
 * buildParams sends user id and token.
 */
package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class SignPayRequest extends ApiRequest {
    String userId;
    String token;

    public SignPayRequest(String gameId, String userId, String token, String orderId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/signpay");

        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("id", userId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }

    @Override
    protected Void parseResponse(Context context, JSONObject jsonObject) {
        return null;
    }
};
