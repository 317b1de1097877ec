/*
 * Exchanges a device id, user id and token for a login ticket: buildParams sends the three values
 * and parseResponse wraps the "ticket" field in a TokenResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrsLoginTicketByTokenRequest extends ApiRequest {
	String deviceId;
	String userId;
	String token;

	public UrsLoginTicketByTokenRequest(String deviceId, String userId,
			String token) {
		super(1, "/api/users/get_urs_login_ticket_by_token");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
	}

	@Override
	public ArrayList buildParams(Context context) {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		return params;
	}

	@Override
	protected TokenResp parseResponse(Context context, JSONObject jResp) {
		// Uses the getString overload with an empty-string fallback and declares no JSONException,
		// unlike the two-argument call in UrsPreauthTokenRequest.
		return new TokenResp(getString(jResp, "ticket", ""));
	}
}
