/*
 * Debug-only logging helpers that write to Android's Log under one fixed tag, formatting each line
 * as caller tag, slash, message, arrow, then the extra arguments joined together. Each method does
 * nothing unless UniSdkUtils.isDebug is set, and catches any exception raised while building or
 * writing the line.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.util.Log;

import com.netease.ntunisdk.base.UniSdkUtils;

public class CmLog {
    /**
     * Used as the Android log tag for every line, so the caller's tag ends up inside the message
     * text instead.
     */
    private static final String PREFIX = "UniSDK CcMoment";

    public static void d(String tag, String msg, Object... objs) {
        if (UniSdkUtils.isDebug) {
            try {
                // For example, d("Net", "send", 5) logs "Net/send -> 5"; with no extra arguments
                // the line ends in " -> ".
                Log.d(PREFIX, tag + "/" + msg + " -> " + toString(objs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void w(String tag, String msg, Object... objs) {
        if (UniSdkUtils.isDebug) {
            try {
                Log.w(PREFIX, tag + "/" + msg + " -> " + toString(objs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void i(String tag, String msg, Object... objs) {
        if (UniSdkUtils.isDebug) {
            try {
                Log.i(PREFIX, tag + "/" + msg + " -> " + toString(objs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String tag, String msg, Object... objs) {
        if (UniSdkUtils.isDebug) {
            try {
                Log.e(PREFIX, tag + "/" + msg + " -> " + toString(objs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints the full stack trace first, then one error line holding only the exception's string
     * form.
     */
    public static void logException(String tag, String msg, Exception e) {
        if (UniSdkUtils.isDebug) {
            try {
                e.printStackTrace();
                Log.e(PREFIX, tag + "/" + msg + " -> " + e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends elements with no separator, so null elements become "null"; for example, ("a", 1,
     * null) gives "a1null".
     */
    public static String toString(Object[] objs) {
        if (objs == null || objs.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : objs) {
            sb.append(o);
        }
        return sb.toString();
    }
}
