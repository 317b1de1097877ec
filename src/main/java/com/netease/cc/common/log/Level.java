package com.netease.cc.common.log;

import android.util.Log;

/**
 * Names of the log levels, which are android.util.Log's priorities.
 */
public class Level {

    public static String getLevelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return String.valueOf(level);
        }
    }
}
