package com.netease.cc.common.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The static log entry point. Lines go to the Logger set with setLogger; before that, and after release, they
 * go to the console. A message with arguments is a String.format pattern.
 */
public class CLog {

    private static volatile Logger sLogger = consoleLogger();

    private static Logger consoleLogger() {
        return new Logger.Builder().addAppender(new CCAppender.Builder().setLog2Console(true).build()).build();
    }

    /**
     * Replaces the logger; the one replaced writes out what it holds and stops.
     */
    public static void setLogger(Logger logger) {
        Logger old = sLogger;
        sLogger = logger;
        if (old != logger) {
            old.release(false);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, Utils.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void flush(boolean sync) {
        sLogger.flush(sync);
    }

    public static void release(boolean sync) {
        Logger old = sLogger;
        sLogger = consoleLogger();
        old.release(sync);
    }

    private static void log(int level, String tag, String msg, Object... args) {
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (IllegalFormatException ignored) {
                // the message is logged as it is
            }
        }
        sLogger.log(level, tag, text);
    }
}
