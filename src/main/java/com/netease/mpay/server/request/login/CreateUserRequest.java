/*
 * Describes an account-creation request whose extra JSON fields carry the new username, password,
 * unique id and optional password level, handed to the encrypted-params superclass together with
 * the device key.
 */
package com.netease.mpay.server.request.login;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequest extends EncryptedParamsLoginRequest {

	String username;
	String password;
	String uniqueId;
	int passwordLevel;

	public CreateUserRequest(String gameId, String deviceRecordId,
			byte[] deviceKey, String username, String password,
			String uniqueId, int passwordLevel) {
		// The path is built from the two ids, e.g. gameId "g1" and deviceRecordId "d9" give
		// "/games/g1/devices/d9/users"; username is also passed to the superclass.
		super("/games/" + gameId + "/devices/" + deviceRecordId + "/users",
				username, deviceKey);
		this.username = username;
		this.password = password;
		this.uniqueId = uniqueId;
		this.passwordLevel = passwordLevel;
	}

	@Override
	void putExtraFields(JSONObject jObject) throws JSONException {
		jObject.put("username", username);
		jObject.put("password", password);
		jObject.put("unique_id", uniqueId);
		// a negative level means it is not sent
		if (passwordLevel >= 0) {
			jObject.put("password_level", passwordLevel);
		}
	}

}
