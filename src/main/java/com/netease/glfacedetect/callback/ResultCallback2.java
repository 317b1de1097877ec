package com.netease.glfacedetect.callback;

/**
 * Single-method callback of a result of type T.
 */
public interface ResultCallback2<T> {

    /**
     * 结果回调接口
     *
     * @param result
     */
    void onResult(T result);
}
