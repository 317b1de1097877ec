package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the fields and endpoint of EcardPayRequest. The answer is the QQ wallet's pay page: its url and the pattern
 * of the links that the page hands to the QQ app.
 */
public class TenpayPayRequest extends EcardPayRequest {
	public TenpayPayRequest(String gameId, String userId, String token, String orderId) {
		super(gameId, userId, token, orderId);
	}

	@Override
	public ArrayList<NameValuePair> buildParams(Context context) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("pay_method", "tenpay"));
		pairs.add(new NameValuePair("id", deviceId));
		pairs.add(new NameValuePair("token", token));

		return pairs;
	}

	@Override
	protected PairResp parseResponse(Context context, JSONObject response) throws JSONException {
		JSONObject order = getJSONObject(response, "order");
		return new PairResp(getString(order, "pay_url", ""), getString(order, "deeplink_pattern", ""));
	}
}
