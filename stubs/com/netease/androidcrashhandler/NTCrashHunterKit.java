/*
 * Stand-in for the crash hunter SDK's entry (NTCrashHunterKit), which no registry serves: it keeps the conditions
 * that the SDKs bind, which the real kit adds to each crash report.
 */
package com.netease.androidcrashhandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NTCrashHunterKit {
    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();
    private final Map<String, String> conditions = new ConcurrentHashMap<>();

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    /** Binds a condition to the crash reports; a null key or value is left out. */
    public void safelyBindCondition(String key, String value) {
        if (key != null && value != null) {
            conditions.put(key, value);
        }
    }
}
