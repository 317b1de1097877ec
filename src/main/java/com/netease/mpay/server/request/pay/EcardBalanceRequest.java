/*
 * Fetches the user's e-card balance for one order. The constructor puts the game and order ids
 * into the path, buildParams sends the user id and token, and parseResponse copies the reply into
 * a PayChannelResp.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PayChannelResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class EcardBalanceRequest extends ApiRequest {
	String userId;
	String token;

	public EcardBalanceRequest(String gameId, String userId, String token, String orderId) {
		super(0, "/games/" + gameId + "/orders/" + orderId + "/user_ecard_balance");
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
	protected PayChannelResp parseResponse(Context context, JSONObject jsonObject) {
		PayChannelResp payChannelResp = new PayChannelResp();
		payChannelResp.channelId = getInt(jsonObject, "balance", -1);
		payChannelResp.enabled = getBoolean(jsonObject, "ecard_insufficient", false);
		payChannelResp.signKey = getString(jsonObject, "deposite_url", "");
		payChannelResp.returnUrl = getString(jsonObject, "name", "");
		payChannelResp.notifyUrl = getString(jsonObject, "description", "");

		return payChannelResp;
	}
};
