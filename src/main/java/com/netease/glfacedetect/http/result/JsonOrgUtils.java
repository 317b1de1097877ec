/*
 * Wrappers over org.json that turn every exception into a default value, so parsing code can read
 * optional fields without try blocks. Getters return null for objects, arrays and strings, and
 * false or zero for primitives, when a key is absent, has the wrong type or the container is null;
 * putters silently drop values the library rejects. Map conversion helpers copy entries between
 * JSONObject and Map in both directions.
 */
package com.netease.glfacedetect.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonOrgUtils {
    /**
     * Returns null for malformed or null text instead of throwing.
     */
    public static final JSONArray createJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static final JSONObject createJsonObject() {
        try {
            return new JSONObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static final JSONObject createJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Missing and invalid values both read as false; use getBooleanExact to tell them apart.
     */
    public static final boolean getBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null, with a logged stack trace, when the key is missing or not a boolean.
     */
    public static final Boolean getBooleanExact(JSONObject json, String key) {
        try {
            return Boolean.valueOf(json.getBoolean(key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final double getDouble(JSONObject json, String key) {
        try {
            return json.getDouble(key);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Read as a double and narrowed, so large values lose precision.
     */
    public static final float getFloat(JSONObject json, String key) {
        try {
            return (float) json.getDouble(key);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Zero doubles as the failure value, so a stored 0 and a missing key look the same.
     */
    public static final int getInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final JSONArray getJsonArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null, not an empty array, when the key is missing or the array is empty; an element
     * that cannot be read as a string becomes a null entry.
     */
    public static final String[] getJsonArrayString(JSONObject json, String key) {
        JSONArray jsonArray = getJsonArray(json, key);
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        String[] strArr = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            strArr[i] = getString(jsonArray, i);
        }
        return strArr;
    }

    public static final JSONObject getJsonObject(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (Exception e) {
            return null;
        }
    }

    public static final JSONObject getJsonObject(JSONObject json, String key) {
        try {
            return json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An index out of range or a non-numeric element gives 0.
     */
    public static final long getLong(JSONArray array, int index) {
        try {
            return array.getLong(index);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final long getLong(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final String getString(JSONArray array, int index) {
        try {
            return array.getString(index);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String getString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies top-level entries only; nested objects and arrays stay as org.json values. If reading
     * fails midway, the entries copied so far are returned.
     */
    public static Map jsonObject2Map(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map map = null;
        try {
            map = new HashMap();
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, json.get(key));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return map;
    }

    /**
     * Never returns null: a null or empty map yields an empty object. Null keys are skipped, and
     * an entry the library refuses is logged and left out while the rest are kept.
     */
    public static JSONObject map2Json(Map map) {
        JSONObject json = new JSONObject();
        if (!(map == null || map.size() == 0)) {
            for (String next : (Set<String>) map.keySet()) {
                if (next != null) {
                    try {
                        json.put(next, map.get(next));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    /**
     * Returns the empty string if serialization fails.
     */
    public static String map2JsonString(Map map) {
        try {
            return map2Json(map).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Failures, such as a null key or null object, are ignored so callers need no error handling.
     */
    public static final void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * A NaN or infinite Double is rejected by org.json and so is silently not stored.
     */
    public static final void putObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
    }
}
