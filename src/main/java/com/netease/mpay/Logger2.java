package com.netease.mpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

/**
 * The SDK's logger: every part of mpay logs through it, under one tag.
 */
public final class Logger2 {
    private static final String TAG = "MpayDebug";

    private Logger2() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** A labelled value: "label: value". */
    public static void d(String label, Object value) {
        d(label + ": " + value);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Logs a call with its arguments: "name: [arg, ...]". */
    public static void trace(String name, Object... args) {
        Log.d(TAG, name + ": " + Arrays.deepToString(args));
    }

    /** Logs an error that ends a screen and tells the user. */
    public static void showError(String msg, Activity activity) {
        Log.e(TAG, String.valueOf(msg));
        if (activity != null && msg != null) {
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
