package com.netease.cc.common.log;

import android.util.Log;

/**
 * Sends each line to the console (logcat), to its file appender, or both.
 */
public class CCAppender {

    private final boolean log2Console;
    private final boolean log2File;
    private final FileAppender fileAppender;

    private CCAppender(Builder builder) {
        this.log2Console = builder.log2Console;
        this.log2File = builder.log2File;
        this.fileAppender = builder.fileAppender;
    }

    void append(int level, String tag, String msg) {
        if (log2Console) {
            Log.println(level, tag, msg);
        }
        if (log2File && fileAppender != null) {
            fileAppender.append(level, tag, msg);
        }
    }

    void flush(boolean sync) {
        if (fileAppender != null) {
            fileAppender.flush(sync);
        }
    }

    void release(boolean sync) {
        if (fileAppender != null) {
            fileAppender.release(sync);
        }
    }

    public static class Builder {
        private boolean log2Console;
        private boolean log2File;
        private FileAppender fileAppender;

        public Builder setLog2Console(boolean log2Console) {
            this.log2Console = log2Console;
            return this;
        }

        public Builder setLog2File(boolean log2File) {
            this.log2File = log2File;
            return this;
        }

        public Builder setFileAppender(FileAppender fileAppender) {
            this.fileAppender = fileAppender;
            return this;
        }

        public CCAppender build() {
            return new CCAppender(this);
        }
    }
}
