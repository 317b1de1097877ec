/*
 * Static string lookup that returns a default for missing keys; putEntry creates the shared map
 * lazily.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.util.HashMap;

public final class StringMapUtil {

    /**
     * Also returns defaultValue when the map was never created, and a key mapped to null counts as
     * missing.
     */
    public static String getOrDefault(String key, String defaultValue) {
        if (cache == null) {
            return defaultValue;
        }
        String result = cache.get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public static HashMap<String, String> cache;

    private static void putEntry(String key, String value) {
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.put(key, value);
    }

}
