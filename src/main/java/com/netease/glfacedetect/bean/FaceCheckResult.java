/*
 * Parses a face-check response JSON string into a FaceCheckResult that holds the valid flag and
 * the msg text.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceCheckResult {

    /**
     * False unless the response has a valid key whose value reads as true.
     */
    public boolean valid;
    public String message;

    /**
     * Always returns a non-null result. An empty info, or JSON that createJsonObject cannot turn
     * into an object, gives valid false and a null message. Each field is set only when its key is
     * present, so a missing valid key also leaves valid false.
     */
    public static FaceCheckResult parse(String info) {
        FaceCheckResult result = new FaceCheckResult();
        if (!TextUtils.isEmpty(info)) {
            JSONObject json = JsonOrgUtils.createJsonObject(info);
            if (json != null) {
                if (json.has("check")) {
                    boolean check = JsonOrgUtils.getBoolean(json, "check");
                }
                if (json.has("valid")) {
                    result.valid = JsonOrgUtils.getBoolean(json, "valid");
                }
                if (json.has("msg")) {
                    result.message = JsonOrgUtils.getString(json, "msg");
                }
                if (json.has("adult")) {
                    boolean adult = JsonOrgUtils.getBoolean(json, "adult");
                }
                if (json.has("errCode")) {
                    int errCode = JsonOrgUtils.getInt(json, "errCode");
                }

                if (json.has("buttons")) {
                    JSONArray array = JsonOrgUtils.getJsonArray(json, "buttons");
                    if (array != null && array.length() > 0) {
                        JSONObject obj = JsonOrgUtils.getJsonObject(array, 0);
                        if (obj != null && obj.has("text")) {
                            String text = JsonOrgUtils.getString(obj, "text");
                        }
                    }
                }

            }
        }
        return result;
    }
}
