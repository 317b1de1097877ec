/*
 * Writes to the Android log, under the "epay" tag or the given one, formatting the message only
 * when arguments follow it.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * The SDK's log: tag "epay" unless one is given, messages formatted with String.format when arguments follow.
 */
public class LogUtil {
    private static final String TAG = "epay";

    private static String format(String msg, Object... args) {
        // With no arguments the message is logged as it stands, so a "%" in it is not read as a
        // format; with arguments, a pattern that does not match them throws.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * This form never formats.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable t, String msg) {
        Log.w(tag, msg, t);
    }
}
