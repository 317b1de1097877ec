package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Inherits the fields and endpoint of EcardPayRequest.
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
}
