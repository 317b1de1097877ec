/*
 * Writes a module's debug lines under one tag and detail lines under a second tag. A static switch
 * that init sets turns the detail lines on, and every Logger reads it. Until init runs, the detail
 * lines stay off.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Locale;

/** A module's log: d lines always, detail lines (under their own tag) when the app is debuggable. */
public class Logger {
    /**
     * volatile, so a switch set on one thread is seen by loggers on other threads.
     */
    private static volatile boolean detailEnabled;
    private final String tag;
    private final String detailTag;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    public static void init(Context context) {
        detailEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void d(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void d(String format, Object... args) {
        // Locale.US keeps numbers in the same form on devices with any locale.
        d(String.format(Locale.US, format, args));
    }

    public void detail(String message) {
        if (detailEnabled) {
            Log.d(detailTag, String.valueOf(message));
        }
    }

    public void detail(String format, Object... args) {
        // The check comes before the formatting, so nothing is formatted while detail lines are
        // off.
        if (detailEnabled) {
            detail(String.format(Locale.US, format, args));
        }
    }

    public void logStackTrace(Throwable e) {
        Log.w(tag, e);
    }
}
