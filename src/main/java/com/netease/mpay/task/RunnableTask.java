/*
 * Runs a given Runnable on the TaskBase background thread and produces no result.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.core.TaskBase;

public class RunnableTask extends TaskBase<Void, Void, Void> {

    private Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null runnable makes this throw on the background thread.
        runnable.run();
        return null;
    }

}
