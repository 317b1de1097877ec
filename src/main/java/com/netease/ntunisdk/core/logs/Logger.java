package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * A module's log: d goes to the tag, detail to the detail tag; formats take String.format's arguments. Detail is
 * written only in debug, which the file .data/ntUniSDK/base/debug_log in external storage turns on (read by init).
 */
public class Logger {
    private static volatile boolean debug;
    private final String tag;
    private final String detailTag;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    public static void init(Context context) {
        debug = new File(Environment.getExternalStorageDirectory(), ".data/ntUniSDK/base/debug_log").exists();
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void detail(String message) {
        if (debug) {
            Log.d(detailTag, message);
        }
    }

    public void detail(String format, Object... args) {
        if (debug) {
            Log.d(detailTag, format(format, args));
        }
    }

    public void logStackTrace(Throwable t) {
        Log.w(tag, Log.getStackTraceString(t));
    }

    /**
     * A message without a format specifier gets the arguments appended.
     */
    private static String format(String format, Object... args) {
        if (format != null && format.contains("%")) {
            return String.format(Locale.US, format, args);
        }
        StringBuilder text = new StringBuilder(String.valueOf(format));
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        return text.toString();
    }
}
