/*
 * Sends the network library's messages to Android's log under one tag.
 */
package com.netease.ntunisdk.evonet.base;

import android.util.Log;

/** The network library's log. */
public class Logger {
    private static final String TAG = "EvoNet";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs at warning level with the throwable's stack trace and no message of its own.
     */
    public static void logStackTrace(Throwable e) {
        Log.w(TAG, e);
    }
}
