package com.netease.mpay.task.core;

import android.os.AsyncTask;

/**
 * The SDK's background task: an AsyncTask that runs on the shared thread pool when started.
 */
public abstract class TaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Starts the task on the thread pool, so tasks started together run side by side.
     */
    @SafeVarargs
    public final TaskBase<Params, Progress, Result> start(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
