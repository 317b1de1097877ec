/*
 * Builds the web pay call: it goes to a fixed path that names no game or order, sends the account
 * and token, and parseResponse reads the order id and the pay page URL into a PayInitResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PayInitResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** Starts the payment that a scanned index page asks for, with the logged-in account. */
public class WebLoginPayRequest extends ApiRequest {
    private final String account;
    private final String token;

    public WebLoginPayRequest(String account, String token) {
        super(1, "/api/qrcode/web_pay");
        this.account = account;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("account", account));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected PayInitResponse parseResponse(Context context, JSONObject json) throws JSONException {
        PayInitResponse resp = new PayInitResponse();
        resp.orderId = getString(json, "order_id");
        // pay_url defaults to an empty string when absent, while order_id has no default.
        resp.payUrl = getString(json, "pay_url", "");
        return resp;
    }
}
