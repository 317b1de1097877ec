/*
 * Forwards debug, detail and stack-trace logging to one shared Logger built with two tag names, so
 * code in this package logs through static calls without holding its own Logger.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import com.netease.ntunisdk.core.logs.Logger;

public class Logging {

    public static final Logger logger = new Logger("NeteaseHttpDns", "NeteaseHttpDnsDetail");

    public static void d(String format) {
        logger.d(format);
    }

    public static void d(String format, Object... args) {
        logger.d(format, args);
    }

    public static void detail(String format) {
        logger.detail(format);
    }

    public static void detail(String format, Object... args) {
        logger.detail(format, args);
    }

    public static void logStacktrace(Throwable e) {
        logger.logStackTrace(e);
    }
}
