/*
 * Keeps one static string table that all callers share. Ints are stored as decimal text and parsed
 * back on read. After reset() the table is gone, and nothing shown re-creates it: later sets are
 * logged and dropped, and reads return null or the default.
 */
package com.netease.ntunisdk.unifix.Share;

import android.text.TextUtils;

import com.netease.ntunisdk.unifix.util.Logger2;

import java.util.Hashtable;

public class ShareFunc {

    private static final String TAG = "ShareFunc";

    private static Hashtable<String, String> propDict = new Hashtable<String, String>();

    /**
     * Any text that Integer.parseInt rejects, such as "12a" or " 5" with a space, yields
     * defaultValue, as does an absent key.
     */
    public static int getPropInt(String key, int defaultValue) {
        String str = getPropStr(key);

        if (str == null)
            return defaultValue;

        int val = defaultValue;
        try {
            val = Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
        return val;
    }

    public static String getPropStr(String key) {
        if (propDict != null && propDict.containsKey(key))
            return propDict.get(key);
        else
            return null;
    }

    /**
     * Unlike the one-argument form, a stored empty string returns defaultValue here rather than
     * "".
     */
    public static String getPropStr(String key, String defaultValue) {
        String val = getPropStr(key);
        if (TextUtils.isEmpty(val))
            return defaultValue;
        return val;
    }

    public static void reset() {
        if (propDict != null) {
            propDict.clear();
            propDict = null;
        }
    }

    public static void setPropInt(String key, int val) {
        setPropStr(key, Integer.toString(val));
    }

    public static void setPropStr(String key, String val) {
        if (propDict == null) {
            Logger2.logDebug(TAG, "null propDict");
            return;
        }

        // Passing null deletes the key, because Hashtable does not accept null values.
        if (val == null) {
            propDict.remove(key);
        } else {
            propDict.put(key, val);
        }
    }
}
