/*
 * Requests a face token for a realname check. Device, user, token and scene are sent every time,
 * while the name and ID fields are added only for two scenes. parseResponse wraps the reply's
 * face_token field in a TokenResp.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;

import java.util.ArrayList;

import org.json.JSONObject;

import com.netease.mpay.widget.net.NameValuePair;

public class FaceTokenRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String scene;
    String realName;
    String idRegion;
    String idNum;

    public FaceTokenRequest(String deviceId, String userId, String token, String scene, String realName, String idRegion, String idNum) {
        super(1, "/api/users/realname/get_face_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
        this.realName = realName;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new NameValuePair("device_id", deviceId));
        result.add(new NameValuePair("user_id", userId));
        result.add(new NameValuePair("token", token));
        result.add(new NameValuePair("scene", scene));
        // Calling equals on the literals means a null scene simply matches neither case. With any
        // other scene, only the four base pairs are sent and realName, idRegion and idNum are not
        // used.
        if ("on_register".equals(this.scene) || "on_game_custom_verify".equals(this.scene)) {
            // 仅这两种场景需要传姓名+证件号
            result.add(new NameValuePair("realname", realName));
            result.add(new NameValuePair("id_region", idRegion));
            result.add(new NameValuePair("id_num", idNum));
        }
        return result;
    }

    /**
     * face_token is read with an empty string passed as the default value.
     */
    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) {
        return new TokenResp(getString(json, "face_token", ""));
    }
}
