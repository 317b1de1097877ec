/*
 * Builds a guest login request under a per-game, per-device path. The udid is passed to the
 * encrypted-params base constructor, and putExtraFields also writes it into the request JSON
 * object.
 */
package com.netease.mpay.server.request.login;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends EncryptedParamsLoginRequest {

    String udid;

    public GuestLoginRequest(String gameId, String deviceId, byte[] key, String udid) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_guest", udid, key);
        this.udid = udid;
    }

    @Override
    void putExtraFields(JSONObject reqJson) throws JSONException {
        reqJson.put("udid", udid);
    }
}
