/*
 * Starts a huabei payment for one order of a game. It sends pay_method set to huabei along with
 * the device id and token. It returns the alipay_params string from the reply's order object,
 * wrapped in a TokenResp.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.GameScopedRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HuabeiPaymentRequest extends ApiRequest implements GameScopedRequest {
    String deviceId;
    String token;

    public HuabeiPaymentRequest(String gamdId, String deviceId, String token, String orderId) {
        super(0, "/games/" + gamdId + "/orders/" + orderId + "/payments");

        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The path ends at /payments and names no method, unlike the ecard and one-step epay
        // paths, so this parameter is what selects huabei.
        params.add(new NameValuePair("pay_method", "huabei"));
        params.add(new NameValuePair("id", deviceId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject jsonOrder = getJSONObject(response, "order");
        return new TokenResp(getString(jsonOrder, "alipay_params"));
    }
}
