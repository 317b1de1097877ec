package com.netease.glfacedetect.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrappers over org.json that never throw: a failed read gives null, false or zero, and a failed
 * write is dropped.
 */
public final class JsonOrgUtils {
    public static final JSONArray createJsonArray(String str) {
        try {
            return new JSONArray(str);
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

    public static final JSONObject createJsonObject(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key and a stored false both give false; use getBooleanExact when the difference
     * matters.
     */
    public static final boolean getBoolean(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getBoolean(str);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null, not false, when the key is absent or not boolean, and logs the stack trace.
     */
    public static final Boolean getBooleanExact(JSONObject jSONObject, String str) {
        try {
            return Boolean.valueOf(jSONObject.getBoolean(str));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final double getDouble(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getDouble(str);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Read as double then narrowed, so precision is lost and values past float range become
     * infinity.
     */
    public static final float getFloat(JSONObject jSONObject, String str) {
        try {
            return (float) jSONObject.getDouble(str);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * A missing key and a stored 0 both give 0.
     */
    public static final int getInt(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final JSONArray getJsonArray(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getJSONArray(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty array is treated like a missing one and yields null, never a zero-length array;
     * unreadable elements become null entries.
     */
    public static final String[] getJsonArrayString(JSONObject jSONObject, String str) {
        JSONArray jsonArray = getJsonArray(jSONObject, str);
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        String[] strArr = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            strArr[i] = getString(jsonArray, i);
        }
        return strArr;
    }

    public static final JSONObject getJsonObject(JSONArray jSONArray, int i) {
        try {
            return jSONArray.getJSONObject(i);
        } catch (Exception e) {
            return null;
        }
    }

    public static final JSONObject getJsonObject(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getJSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static final long getLong(JSONArray jSONArray, int i) {
        try {
            return jSONArray.getLong(i);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final long getLong(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final String getString(JSONArray jSONArray, int i) {
        try {
            return jSONArray.getString(i);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String getString(JSONObject jSONObject, String str) {
        try {
            return jSONObject.getString(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null only for null input; if iteration fails midway, the partly filled map is
     * returned.
     */
    public static Map jsonObject2Map(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        Map map = null;
        try {
            map = new HashMap();
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                map.put(str, jSONObject.get(str));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return map;
    }

    /**
     * Null keys and entries JSONObject rejects are skipped one by one; a null or empty map gives
     * an empty object.
     */
    public static JSONObject map2Json(Map map) {
        JSONObject jSONObject = new JSONObject();
        if (!(map == null || map.size() == 0)) {
            for (String next : (Set<String>) map.keySet()) {
                if (next != null) {
                    try {
                        jSONObject.put(next, map.get(next));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jSONObject;
    }

    /**
     * Gives "" only if building or serialising throws; an empty map gives "{}".
     */
    public static String map2JsonString(Map map) {
        try {
            return map2Json(map).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final void putBoolean(JSONObject jSONObject, String str, boolean z) {
        try {
            jSONObject.put(str, z);
        } catch (Exception e) {
        }
    }

    public static final void putInt(JSONObject jSONObject, String str, int i) {
        try {
            jSONObject.put(str, i);
        } catch (Exception e) {
        }
    }

    public static final void putLong(JSONObject jSONObject, String str, long j) {
        try {
            jSONObject.put(str, j);
        } catch (Exception e) {
        }
    }

    /**
     * A value JSONObject rejects, such as a non-finite number, is simply not stored.
     */
    public static final void putObject(JSONObject jSONObject, String str, Object obj) {
        try {
            jSONObject.put(str, obj);
        } catch (Exception e) {
        }
    }

    public static final void putString(JSONObject jSONObject, String str, String str2) {
        try {
            jSONObject.put(str, str2);
        } catch (Exception e) {
        }
    }
}
