package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONObject;

/**
 * Reads a typed value of a request: a missing key gives the default (null when none is given), a
 * value of another type gives null, which the callers answer as a parameter error.
 */
public class ClassChecker {

    public static JSONObject checkJSONObjectType(JSONObject json, String key) {
        return checkType(json, key, null, JSONObject.class);
    }

    public static Integer checkIntegerType(JSONObject json, String key) {
        return checkType(json, key, null, Integer.class);
    }

    public static Integer checkIntegerType(JSONObject json, String key, Integer defaultValue) {
        return checkType(json, key, defaultValue, Integer.class);
    }

    public static Boolean checkBooleanType(JSONObject json, String key) {
        return checkType(json, key, null, Boolean.class);
    }

    public static Boolean checkBooleanType(JSONObject json, String key, Boolean defaultValue) {
        return checkType(json, key, defaultValue, Boolean.class);
    }

    private static <T> T checkType(JSONObject json, String key, T defaultValue, Class<T> type) {
        if (!json.has(key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
