package com.netease.cc.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the dates in log file names and the lines written to the log files.
 */
public class CLogFormatter {

    /**
     * A file name part such as 20240131_235959123, so names sort by their start time.
     */
    public static String getFileDateStr(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date(time));
    }

    static String format(long time, int level, String tag, String msg) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        return date + " " + Level.getLevelName(level) + " " + tag + ": " + msg + "\n";
    }
}
