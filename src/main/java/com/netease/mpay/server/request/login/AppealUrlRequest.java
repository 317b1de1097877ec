/*
 * Requests the appeal page address for a user. The constructor stores device, user, token and an
 * optional scene, buildParams turns them into form pairs, and parseResponse wraps the returned
 * "url" field in a TokenResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取申诉h5地址
 */
public class AppealUrlRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String scene;

    public AppealUrlRequest(String deviceId, String userId, String token, String scene) {
        super(0, "/api/other/get_appeal_url");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }


    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();

        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("user_id", userId));
        pairs.add(new NameValuePair("token", token));
        // scene is sent only when it is non-null and non-empty, while device_id, user_id and token
        // are always added, even when null.
        if (!TextUtils.isEmpty(scene)) {
            pairs.add(new NameValuePair("scene", scene));
        }

        return pairs;
    }

    @Override
    protected TokenResp parseResponse(Context context, JSONObject data) {
        // "" is passed as the fallback for "url", so the TokenResp may hold an empty string.
        return new TokenResp(getString(data, "url", ""));
    }
}
