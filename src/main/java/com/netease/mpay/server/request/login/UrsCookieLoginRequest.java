/*
 * Logs in with a URS cookie through the encrypted-params base. The game and device ids are built
 * into the path, and the salt and cipher key go to the base. The base hands a JSON object to
 * putExtraFields, which writes the signature, cookie, user IP and extra into it.
 */
package com.netease.mpay.server.request.login;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsCookieLoginRequest extends EncryptedParamsLoginRequest {
    String signature;
    String ursCookie;
    String userIp;
    String extra;

    public UrsCookieLoginRequest(String gameId, String deviceId, byte[] cipherKey, String salt, String signature, String ursCookie, String userIp, String extra) {
        // For example, gameId "g1" and deviceId "d1" give
        // /games/g1/devices/d1/users/by_urs_cookie. Both ids are concatenated into the path as
        // they are, without escaping.
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_urs_cookie", salt, cipherKey);
        this.signature = signature;
        this.ursCookie = ursCookie;
        this.userIp = userIp;
        this.extra = extra;
    }

    @Override
    void putExtraFields(JSONObject eParams) throws JSONException {
        eParams.put("signature", signature);
        eParams.put("urs_cookie", ursCookie);
        eParams.put("user_ip", userIp);
        eParams.put("extra", extra);
    }
}
