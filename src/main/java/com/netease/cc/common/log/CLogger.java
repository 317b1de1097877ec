package com.netease.cc.common.log;

/**
 * Logs through CLog under one tag.
 */
public class CLogger {

    private final String tag;

    public CLogger(String tag) {
        this.tag = tag;
    }

    public void w(String msg) {
        CLog.w(tag, msg);
    }
}
