/*
 * Wraps an org.json JSONObject body, held by reference exactly as it was passed in.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

public class JsonResp extends BaseResponse {

    public JSONObject body;

    public JsonResp(JSONObject body) {
        this.body = body;
    }
}
