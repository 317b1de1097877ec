/*
 * Request for the Alipay payment of an existing order. Game and order ids are built into the path,
 * and user id and token are sent as fields. The reply's order.alipay_params string comes back
 * wrapped in a token response.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.EcardVerifyMarker;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPaymentRequest extends ApiRequest implements EcardVerifyMarker {
    String userId;
    String token;

    public AlipayPaymentRequest(String gameId, String userId, String token, String orderId) {
        // Only userId and token are kept as fields; gameId and orderId exist solely in the path.
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("pay_method", "alipay"));
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject order = getJsonObject(json, "order");
        // A missing alipay_params key yields an empty string instead of null.
        return new TokenResp(getString(order, "alipay_params", ""));
    }
}
