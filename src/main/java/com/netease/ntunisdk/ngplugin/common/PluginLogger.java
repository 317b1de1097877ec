/*
 * Writes every line under the one NGPlugin tag: d lines always, detail lines only after
 * setDebug(true).
 */
package com.netease.ntunisdk.ngplugin.common;

import android.util.Log;

/** The plug-in manager's log: debug lines always, detail lines while debugging is on. */
public class PluginLogger {
    private static final String TAG = "NGPlugin";
    /**
     * Volatile, so a setDebug call on one thread is seen by detail calls on any other.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        // The tag goes into the message text, because the log tag stays NGPlugin.
        Log.d(TAG, tag + ": " + msg);
    }

    public static void detail(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logStackTrace(Throwable e) {
        Log.w(TAG, e);
    }
}
