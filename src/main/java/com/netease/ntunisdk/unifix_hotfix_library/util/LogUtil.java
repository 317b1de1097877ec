package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.util.Log;

/** The hotfix library's log: debug and info lines only in debug mode, warnings and errors always. */
public final class LogUtil {
    public static boolean isDebug = false;

    private LogUtil() {
    }

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
