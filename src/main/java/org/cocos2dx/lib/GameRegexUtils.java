/*
 * Keeps a static registry of compiled regular expressions grouped by a type string and a name, and
 * runs search or replace either with a one-off pattern or with all patterns registered under a
 * type. Patterns are added and removed by name, and the type-based calls then run every pattern of
 * that type against the text. Exceptions are caught and turned into an error string for recvMsg,
 * which forwards it to the script callback onRecvMsg, and the method returns its default result
 * instead.
 */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameRegexUtils {
    private static final String TAG = "GameRegexUtils";
    /**
     * The outer key is the type and the inner key is the pattern name. Both are plain HashMaps, so
     * the order in which a type's patterns are visited is unspecified.
     */
    private static Map<String, Map<String, Pattern>> sPatternMap = new HashMap<>();

    public static void addTypePattern(final String type, final String name, final String patStr) {
        Map<String, Pattern> m;
        // The type entry is created before compiling, so a pattern that fails to compile still
        // leaves an empty map for a new type. A duplicate name replaces the earlier pattern, while
        // a failed compile keeps it.
        if (!sPatternMap.containsKey(type)) {
            m = new HashMap<String, Pattern>();
            sPatternMap.put(type, m);
        } else {
            m = sPatternMap.get(type);
        }
        try {
            m.put(name, Pattern.compile(patStr));
        } catch (Exception e) {
            recvMsg("ERROR: addTypePattern: type: " + type + ", key: " + name + ", pat: " + patStr + ", e: " + e.toString());
        }
    }

    /**
     * A missing type or name makes this a no-op, and a type whose last pattern is removed stays in
     * the map as an empty entry.
     */
    public static void removeTypePattern(final String type, final String name) {
        Map<String, Pattern> m;
        if (!sPatternMap.containsKey(type)) {
            return;
        }
        m = sPatternMap.get(type);
        if (!m.containsKey(name)) {
            return;
        }
        m.remove(name);
    }

    /**
     * Compiles patStr on every call; find succeeds on a match anywhere in data, e.g. pattern "\d"
     * finds one in "ab3". An invalid pattern gives false.
     */
    public static boolean search(final String data, final String patStr) {
        boolean result = false;
        try {
            Pattern p = Pattern.compile(patStr);
            Matcher m = p.matcher(data);
            result = m.find();
        } catch (Exception e) {
            recvMsg("ERROR: search: text: " + data + ", pat: " + patStr + ", e: " + e.toString());
        }
        return result;
    }

    public static boolean searchTypePattern(final String type, final String data) {
        boolean result = false;
        try {
            if (!sPatternMap.containsKey(type)) {
                return result;
            }
            Map<String, Pattern> m = sPatternMap.get(type);
            // Stops at the first pattern that matches, and an absent or empty type gives false.
            for (Pattern p : m.values()) {
                Matcher matcher = p.matcher(data);
                result = matcher.find();
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            recvMsg("ERROR: searchTypePattern: type: " + type + ", text: " + data + ", e: " + e.toString());
        }
        return result;
    }

    /**
     * repStr follows Matcher replacement rules, so $ and backslash are special. For example, data
     * "a1b22" with pattern "\d+" and rep "#" gives "a#b#". On any error the input comes back
     * unchanged.
     */
    public static String replace(final String data, final String patStr, final String repStr) {
        String result = data;
        try {
            Pattern p = Pattern.compile(patStr);
            Matcher m = p.matcher(data);
            result = m.replaceAll(repStr);
        } catch (Exception e) {
            recvMsg("ERROR: replace: text: " + data + ", pat: " + patStr + ", rep: " + repStr + ", e: " + e.toString());
        }
        return result;
    }

    public static String replaceTypePattern(final String type, final String data, final String repStr) {
        String result = data;
        try {
            if (!sPatternMap.containsKey(type)) {
                return result;
            }
            Map<String, Pattern> m = sPatternMap.get(type);
            // Each pattern runs on the previous pattern's output, so with overlapping patterns the
            // result depends on the unspecified map order. If one pattern throws, the replacements
            // already applied are kept.
            for (Pattern p : m.values()) {
                Matcher matcher = p.matcher(result);
                result = matcher.replaceAll(repStr);
            }
        } catch (Exception e) {
            recvMsg("ERROR: replaceTypePattern: type: " + type + ", text: " + data + ", rep: " + repStr + ", e: " + e.toString());
        }
        return result;
    }

    /**
     * The native callback runs inside a Runnable given to runOnGLThread rather than directly on
     * the caller's thread.
     */
    public static void recvMsg(final String msg) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRecvMsg(msg);
            }
        });
    }

    /** The engine (a stand-in here) hands the message to the script. */
    private static void nativeOnRecvMsg(final String msg) {
        Cocos2dxHelper.nativeScriptCallback("onRecvMsg", msg);
    }
}
