/*
 * Requests Yunshanfu payment data for an order. The path carries game and order ids, buildParams
 * sends user id and token, and parseResponse wraps the order's pay_data string in a TokenResp.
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

public class YunshanfuPayRequest extends ApiRequest implements EcardVerifyMarker {
	String userId;
	String token;

	public YunshanfuPayRequest(String gameId, String userId, String token, String orderId) {
		super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/yunshanfu");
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
	protected TokenResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
		// pay_data is read from inside the order object, not the top level, with "" passed as its
		// fallback.
		JSONObject orderObject = getJsonObject(jsonObject, "order");
		return new TokenResp(getString(orderObject, "pay_data", ""));
	}
};
