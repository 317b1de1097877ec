/*
 * Logs in with a third-party uid whose fields travel encrypted. The constructor builds a per-game,
 * per-device path and hands the uid and key to EncryptedParamsLoginRequest, and putExtraFields
 * adds uid, channel id and display name to the JSON that base class encrypts.
 */
package com.netease.mpay.server.request.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用TOKEn登录请求
 */
public class ByThirdpartyLoginRequest extends EncryptedParamsLoginRequest {

    String uid;
    String displayUsername;
    String channelId;

    public ByThirdpartyLoginRequest(String gameId, String deviceId, byte[] key, String uid,
                                    String displayUsername, String channelId) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_thirdparty",
                uid, key);

        this.uid = uid;
        this.displayUsername = displayUsername;
        this.channelId = channelId;

    }

    @Override
    void putExtraFields(JSONObject json) throws JSONException {
        json.put("uid", this.uid);
        json.put("channelid", this.channelId);
        json.put("display_username", this.displayUsername);
    }

}
