package com.netease.ntunisdk.paylib.net;

/**
 * The result of a request: the response body, or null when it failed.
 */
public interface HttpCallback {
    void onFinish(String result);

    void onProgressUpdate(long read, long total, boolean done, boolean isStop);
}
