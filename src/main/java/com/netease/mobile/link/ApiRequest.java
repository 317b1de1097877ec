package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to the bind-mobile server: method (0 GET, 1 POST), path, parameters, and the data of its answer. */
public abstract class ApiRequest {
    public final int method;
    public final String path;

    protected ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public abstract ArrayList<RequestParam> buildParams();

    public abstract Object parseResponse(JSONObject response) throws JSONException;

    /** The user's parameters: role and host only as a pair. */
    protected static ArrayList<RequestParam> userParams(UserInfo.Credentials user, String scene) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("user_id", user.userId));
        params.add(new RequestParam("scene", scene));
        params.add(new RequestParam("token", user.token));
        if (!TextUtils.isEmpty(user.roleId) && !TextUtils.isEmpty(user.hostId)) {
            params.add(new RequestParam("role_id", user.roleId));
            params.add(new RequestParam("host_id", user.hostId));
        }
        return params;
    }
}
