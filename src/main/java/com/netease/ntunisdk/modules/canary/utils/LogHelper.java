/*
 * Writes the canary module's errors to logcat under one fixed tag, with no debug switch.
 */
package com.netease.ntunisdk.modules.canary.utils;

import android.util.Log;

/** The canary module's log. */
public class LogHelper {
    private static final String TAG = "UniSDK Canary";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
