/*
 * A server task that starts with execute and holds the callback for its result type D.
 */
package com.netease.ntunisdk.gl_face_detect.task;

abstract class BaseTask<D> {
    protected ServerApiCallback<D> mCallback;

    BaseTask(ServerApiCallback<D> callback) {
        mCallback = callback;
    }

    public abstract void execute();
}
