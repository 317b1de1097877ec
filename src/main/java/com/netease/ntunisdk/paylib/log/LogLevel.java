package com.netease.ntunisdk.paylib.log;

/**
 * Log levels, from the most to the least verbose.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    /**
     * True when a message of this level is written at the current level.
     */
    public boolean isLoggable(LogLevel current) {
        return compareTo(current) >= 0;
    }
}
