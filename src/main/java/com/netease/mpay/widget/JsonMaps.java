/*
 * Each method walks the object's keys once and copies every Number member into a new HashMap. A
 * null json throws at keys(), and an empty one gives an empty map.
 */
package com.netease.mpay.widget;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Flat JSON objects read as maps of numbers; a value that is not a number is left out. */
public final class JsonMaps {
    private JsonMaps() {
    }

    public static Map<String, Long> toLongMap(JSONObject json) {
        Map<String, Long> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Number) {
                // longValue drops any fraction, so 2.9 is stored as 2.
                map.put(key, ((Number) value).longValue());
            }
        }
        return map;
    }

    public static Map<String, Integer> toIntMap(JSONObject json) {
        Map<String, Integer> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Number) {
                // intValue drops any fraction and keeps only the low 32 bits, so 3.7 becomes 3 and
                // 4294967297 becomes 1.
                map.put(key, ((Number) value).intValue());
            }
        }
        return map;
    }
}
