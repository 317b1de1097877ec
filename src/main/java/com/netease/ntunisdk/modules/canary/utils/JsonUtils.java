package com.netease.ntunisdk.modules.canary.utils;

import org.json.JSONObject;

/** Reading JSON fields that may be missing. */
public class JsonUtils {
    public static int optInt(JSONObject json, String key, int fallback) {
        return json.optInt(key, fallback);
    }

    /** "" for a missing field. */
    public static String optString(JSONObject json, String key) {
        return json.optString(key, "");
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }
}
