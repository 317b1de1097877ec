/*
 * Wraps android.util.Log behind a process-wide switch that starts off and that enableLog turns on.
 * postLog always writes the event and its values to CLog at info level, and also echoes them to
 * the debug log once logging is on.
 */
package com.netease.glfacedetect.video.utils;

import android.util.Log;

import com.netease.cc.common.log.CLog;

import java.util.Map;

/**
 * Debug log of the face detection SDK: silent until enableLog(). Events (postLog) always go to the SDK's log.
 */
public class DLog {
    /**
     * Volatile, so turning it on from one thread is seen by logging on other threads; nothing here
     * turns it back off.
     */
    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    public static void postLog(String event, Map<String, String> values) {
        CLog.i("FaceDetectLog", "event %s %s", event, values);
        d(event, String.valueOf(values));
    }
}
