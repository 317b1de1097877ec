package com.netease.epay.brick.dfs.utils;

import java.lang.reflect.Method;

/**
 * Reads a system property (android.os.SystemProperties); the default when it is unset or can't be read.
 */
public class RomUtil {
    public static String readSysProperty(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
