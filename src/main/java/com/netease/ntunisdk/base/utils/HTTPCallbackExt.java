package com.netease.ntunisdk.base.utils;

/** An HTTPCallback that also sees the answer's status code and the request's failure, set before processResult. */
public abstract class HTTPCallbackExt implements HTTPCallback {
    public int responseCode;
    public Throwable throwable;
}
