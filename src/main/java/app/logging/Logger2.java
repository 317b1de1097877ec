package app.logging;

import com.netease.cc.common.log.CLog;

/**
 * The recorder's log, written through CLog. Lines below the level set with setLevel (1 info,
 * 2 warn, 3 error) are dropped.
 */
public class Logger2 {
    private static final int INFO = 1;
    private static final int WARN = 2;
    private static final int ERROR = 3;

    private static volatile int level = INFO;

    public static void setLevel(int level) {
        Logger2.level = level;
    }

    public static void info(String tag, String msg) {
        if (level <= INFO) {
            CLog.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= WARN) {
            CLog.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level <= ERROR) {
            CLog.e(tag, msg);
        }
    }
}
