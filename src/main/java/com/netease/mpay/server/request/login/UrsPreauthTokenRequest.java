/*
 * Requests a preauth access token for a game on a device. The constructor stores game, device and
 * package details, buildParams turns them into form pairs, and parseResponse reads "access_token"
 * into a TokenResp. All fields are set once in the constructor and only read afterwards.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsPreauthTokenRequest extends ApiRequest {
	String gameId;
	String deviceId;
	String udid;
	String packageName;
	String deviceName;
	String systemVersion;
	String resolution;
	String deviceModel;
	String uniqueId;

	public UrsPreauthTokenRequest(String gameId, String deviceId, String udid,
			String packageName, String deviceName, String systemVersion,
			String resolution, String deviceModel, String uniqueId) {
		super(1, "/api/users/login/urs_preauth_token");
		this.gameId = gameId;
		this.deviceId = deviceId;
		this.udid = udid;
		this.packageName = packageName;
		this.deviceName = deviceName;
		this.systemVersion = systemVersion;
		this.resolution = resolution;
		this.deviceModel = deviceModel;
		this.uniqueId = uniqueId;
	}

	@Override
	public ArrayList buildParams(Context context) {
		// Pair order follows the constructor's field order, with urs_udid, when present, sitting
		// between device_id and package_name.
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new NameValuePair("game_id", gameId));
		nameValuePairs.add(new NameValuePair("device_id", deviceId));
		// Only urs_udid is optional; a null or empty udid drops it, while every other pair is
		// added even when its value is null.
		if (!TextUtils.isEmpty(udid)) {
			nameValuePairs.add(new NameValuePair("urs_udid", udid));
		}
		nameValuePairs.add(new NameValuePair("package_name", packageName));
		nameValuePairs.add(new NameValuePair("device_name", deviceName));
		nameValuePairs.add(new NameValuePair("system_version", systemVersion));
		nameValuePairs.add(new NameValuePair("resolution", resolution));
		nameValuePairs.add(new NameValuePair("device_model", deviceModel));
		nameValuePairs.add(new NameValuePair("unique_id", uniqueId));
		return nameValuePairs;
	}

	@Override
	protected TokenResp parseResponse(Context context, JSONObject jResp)
			throws JSONException {
		// Unlike the ticket requests, no fallback value is passed here, and the method declares
		// JSONException.
		return new TokenResp(getString(jResp, "access_token"));
	}
}
