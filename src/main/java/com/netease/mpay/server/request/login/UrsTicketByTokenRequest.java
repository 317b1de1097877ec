/*
 * Exchanges a device id, user id and token for a ticket that also names a targetUrsPid;
 * buildParams sends all four values and parseResponse wraps the "ticket" field in a TokenResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrsTicketByTokenRequest extends ApiRequest {
	String deviceId;
	String userId;
	String token;
	String targetUrsPid;

	public UrsTicketByTokenRequest(String deviceId, String userId,
			String token, String targetUrsPid) {
		super(1, "/api/users/get_urs_ticket_by_token");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
		this.targetUrsPid = targetUrsPid;
	}

	@Override
	public ArrayList buildParams(Context context) {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		// This pair and the endpoint path are the only differences from
		// UrsLoginTicketByTokenRequest; target_urs_pid is added even when null.
		params.add(new NameValuePair("target_urs_pid", targetUrsPid));
		return params;
	}

	@Override
	protected TokenResp parseResponse(Context context, JSONObject jResp) {
		return new TokenResp(getString(jResp, "ticket", ""));
	}
}
