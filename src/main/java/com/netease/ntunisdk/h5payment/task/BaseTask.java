/*
 * Base for server tasks that report a typed result through a stored callback.
 */
package com.netease.ntunisdk.h5payment.task;

abstract class BaseTask <Data> {

    protected ServerApiCallback<Data> mCallback;

    BaseTask(ServerApiCallback<Data> callback) {
        mCallback = callback;
    }

    public abstract void execute();
}
