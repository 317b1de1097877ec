package com.netease.glfacedetect.callback;

/**
 * Single-method callback. The result is typed only as Object, so the receiver must know its
 * runtime type.
 */
public interface ResultCallback2 {

    /**
     * 结果回调接口
     *
     * @param result
     */
    void onResult(Object result);
}
