package com.netease.ntunisdk.douyinapi;

/** Told the result of a Douyin step: its key, its value, and its code (0 done) and message. */
public interface Callback<T> {
    void onFinish(String key, T result, int errorCode, String errorMsg);
}
