/*
 * Polls one order's state. The path carries game and order ids, buildParams sends user id and
 * token, and parseResponse reads the nested order object into an OrderResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends ApiRequest {
	String userId;
	String token;

	public OrderStatusRequest(String gameId, String userId, String token, String orderId) {
		super(0, "/games/" + gameId + "/orders/" + orderId + ".json");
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
	protected OrderResponse parseResponse(Context context, JSONObject jsonObject) throws JSONException {
		OrderResponse orderResponse = new OrderResponse();

		// Every field below comes from this nested order object, not from the top level of the
		// reply.
		JSONObject orderJsonObject = getJsonObject(jsonObject, "order");

		orderResponse.status = getInt(orderJsonObject, "status");
		orderResponse.reason = getString(orderJsonObject, "reason", "");
		orderResponse.payAmount = getString(orderJsonObject, "pay_amount", "");
		// needRepay is true only when need_repay equals 1; 0 or 2 both give false.
		orderResponse.needRepay = (getInt(orderJsonObject, "need_repay") == 1);
		// balance is read only when the key is present, so a reply without it leaves the field as
		// OrderResponse sets it.
		if (orderJsonObject.has("balance")) {
			orderResponse.balance = getInt(orderJsonObject, "balance");
		}
		return orderResponse;
	}
}
