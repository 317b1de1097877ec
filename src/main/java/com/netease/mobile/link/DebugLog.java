package com.netease.mobile.link;

/** Gets a request's result on the main thread. */
public interface DebugLog<T> {
    void onResult(ApiResult<T> result);
}
