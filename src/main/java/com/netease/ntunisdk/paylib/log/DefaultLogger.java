/*
 * Sends payment-library log calls to android.util.Log and puts "PayLib-" in front of every tag.
 * Each output method asks its own LogLevel constant whether it is loggable against the current
 * threshold, and drops the message if not. The threshold starts at WARN. setDebug(true) lowers it
 * to VERBOSE, but setDebug(false) only clears the flag and leaves the level unchanged.
 */
package com.netease.ntunisdk.paylib.log;

import android.util.Log;

/**
 * 默认日志实现类
 * 基于Android Log类实现，提供基本的日志功能
 */
public class DefaultLogger implements PaymentLogger {
    private static final String SDK_PREFIX = "PayLib-";
    
    /**
     * Default threshold. Which calls reach Log depends on how LogLevel.isLoggable compares each
     * method's level with this value.
     */
    private LogLevel currentLogLevel = LogLevel.WARN;
    
    private boolean isDebug = false;

    @Override
    public void setLogLevel(LogLevel level) {
        this.currentLogLevel = level;
    }

    @Override
    public LogLevel getLogLevel() {
        return currentLogLevel;
    }

    @Override
    public void verbose(String tag, String msg) {
        if (LogLevel.VERBOSE.isLoggable(currentLogLevel)) {
            Log.v(formatTag(tag), msg);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (LogLevel.DEBUG.isLoggable(currentLogLevel)) {
            Log.d(formatTag(tag), msg);
        }
    }

    @Override
    public void info(String tag, String msg) {
        if (LogLevel.INFO.isLoggable(currentLogLevel)) {
            Log.i(formatTag(tag), msg);
        }
    }

    @Override
    public void warn(String tag, String msg) {
        if (LogLevel.WARN.isLoggable(currentLogLevel)) {
            Log.w(formatTag(tag), msg);
        }
    }

    @Override
    public void warn(String tag, String msg, Throwable t) {
        if (LogLevel.WARN.isLoggable(currentLogLevel)) {
            Log.w(formatTag(tag), msg, t);
        }
    }

    @Override
    public void error(String tag, String msg) {
        if (LogLevel.ERROR.isLoggable(currentLogLevel)) {
            Log.e(formatTag(tag), msg);
        }
    }

    @Override
    public void error(String tag, String msg, Throwable t) {
        if (LogLevel.ERROR.isLoggable(currentLogLevel)) {
            Log.e(formatTag(tag), msg, t);
        }
    }
    
    /**
     * 格式化标签
     * @param tag 原始标签
     * @return 格式化后的标签
     */
    private String formatTag(String tag) {
        // For example, tag "Order" becomes "PayLib-Order". A null tag becomes "PayLib-null"
        // through string concatenation.
        return SDK_PREFIX + tag;
    }

    @Override
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        // 如果开启调试模式，自动设置日志级别为VERBOSE
        if (isDebug) {
            // Turning debug off does not restore the earlier level. Only a later setLogLevel call
            // changes it again.
            setLogLevel(LogLevel.VERBOSE);
        }
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }
}
