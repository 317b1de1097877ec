package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each log line to its appenders.
 */
public class Logger {

    private final List<CCAppender> appenders;

    private Logger(Builder builder) {
        this.appenders = new ArrayList<>(builder.appenders);
    }

    void log(int level, String tag, String msg) {
        for (CCAppender appender : appenders) {
            appender.append(level, tag, msg);
        }
    }

    void flush(boolean sync) {
        for (CCAppender appender : appenders) {
            appender.flush(sync);
        }
    }

    void release(boolean sync) {
        for (CCAppender appender : appenders) {
            appender.release(sync);
        }
    }

    public static class Builder {
        private final List<CCAppender> appenders = new ArrayList<>();

        public Builder addAppender(CCAppender appender) {
            appenders.add(appender);
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
