package com.netease.mpay.widget;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an Alipay result string, "key={value};key={value}...", into a map of its keys and values.
 */
public final class KeyboardAdjuster {
    private KeyboardAdjuster() {
    }

    /** Null for empty text; a part that is not key={value} is left out. */
    public static Map<String, String> parseToMap(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String part : text.split(";")) {
            int eq = part.indexOf("={");
            if (eq > 0 && part.endsWith("}")) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 2, part.length() - 1));
            }
        }
        return map;
    }
}
