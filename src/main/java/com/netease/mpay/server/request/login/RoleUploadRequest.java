/*
 * Uploads the role the player uses, together with the user, device, unique id and token. The role
 * map goes to the server as one JSON text, and the same map comes back to the caller inside a
 * ParamsResp.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ParamsResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Uploads the role the user plays, so that the user centre can show it. */
public class RoleUploadRequest extends ApiRequest {
    private final String userId;
    private final String deviceId;
    private final String uniqueId;
    private final String token;
    /**
     * This is a raw HashMap. Its entries are turned into JSON at send time, so changes made before
     * buildParams are included.
     */
    private final HashMap roleInfo;

    public RoleUploadRequest(String userId, String deviceId, String uniqueId, String token, HashMap roleInfo) {
        super(1, "/api/users/role/upload");
        this.userId = userId;
        this.deviceId = deviceId;
        this.uniqueId = uniqueId;
        this.token = token;
        this.roleInfo = roleInfo;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("unique_id", uniqueId));
        params.add(new NameValuePair("token", token));
        // JSONObject wraps the map and toString gives the text, e.g. {name=A, level=3} becomes
        // {"name":"A","level":3}.
        params.add(new NameValuePair("role_info", new JSONObject(roleInfo).toString()));
        return params;
    }

    @Override
    protected ParamsResp parseResponse(Context context, JSONObject json) throws JSONException {
        // The answer's content is not read. Success returns the uploaded map itself.
        return new ParamsResp(roleInfo);
    }
}
