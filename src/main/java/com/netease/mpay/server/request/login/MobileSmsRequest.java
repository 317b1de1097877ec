/*
 * Builds the form parameters for the mobile login get_sms2 endpoint from a device id, user id,
 * token and optional udid; it does not override response parsing.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class MobileSmsRequest extends ApiRequest {
	String deviceId;
	String userId;
	String token;
	String udid;

	public MobileSmsRequest(String deviceId, String userId, String token, String udid) {
		super(1,
				"/api/users/login/mobile/get_sms2");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
		this.udid = udid;
	}

	@Override
	public ArrayList buildParams(Context context) {
		ArrayList params = new ArrayList();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		// TextUtils.isEmpty treats null and "" alike, so urs_udid is left out in both cases, while
		// the three pairs above are added even when their values are null.
		if (!TextUtils.isEmpty(udid)) {
			params.add(new NameValuePair("urs_udid", udid));
		}
		return params;
	}
}
