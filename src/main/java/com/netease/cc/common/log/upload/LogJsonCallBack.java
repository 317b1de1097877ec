package com.netease.cc.common.log.upload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The answer to one of LogHttpUtils' requests, whose body is a JSON object.
 */
public abstract class LogJsonCallBack {

    public abstract void onResponse(JSONObject response, int statusCode);

    public abstract void onError(Exception e, int statusCode);

    /**
     * Takes what parseNetworkResponse made.
     */
    public void onResponse(Object response, int statusCode) {
        onResponse((JSONObject) response, statusCode);
    }

    public Object parseNetworkResponse(Response response, int id) throws IOException, JSONException {
        ResponseBody body = response.body();
        return new JSONObject(body != null ? body.string() : "");
    }

    public void inProgress(float progress, float speed, long total, int id) {
    }
}
