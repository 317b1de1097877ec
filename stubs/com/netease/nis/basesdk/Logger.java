/*
 * Stand-in for the logger of the NetEase YiDun base SDK (com.netease.nis.basesdk), of which the project holds
 * nothing: the messages go to the Android log.
 */
package com.netease.nis.basesdk;

import android.util.Log;

public class Logger {
    private static final String TAG = "QuickLogin";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
