package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.core.logs.Logger;

/**
 * Static wrapper over one shared Logger: debug goes to its d channel, detail to its detail
 * channel.
 */
public abstract class AasLog {
    private static final Logger logger = new Logger("NeteaseAAS", "NeteaseAASDetail");

    public static void debug(String message) { logger.d(message); }

    public static void detail(String message) {
        logger.detail(message);
    }

    public static void debug(String format, Object... args) {
        logger.d(format, args);
    }

    public static void detail(String format, Object... args) {
        logger.detail(format, args);
    }

    /**
     * Logs the full stack trace of the throwable.
     */
    public static void logException(Throwable throwable) {
        logger.logStackTrace(throwable);
    }
}
