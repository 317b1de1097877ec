package com.netease.ntunisdk.gl_face_detect.task;

/**
 * The result of a server task: its data, or a failure code and message.
 */
public interface ServerApiCallback<D> {
    void onSuccess(D data);

    void onFailure(int code, String msg);
}
