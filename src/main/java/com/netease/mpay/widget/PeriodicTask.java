/*
 * Calls runTask repeatedly through a Handler on the thread that constructs the object, with the
 * first call on that looper's next turn. Each run re-posts itself after getDelay(). The loop ends
 * for good once isStopped() returns true.
 */
package com.netease.mpay.widget;

import android.os.Handler;

public abstract class PeriodicTask {

    public PeriodicTask() {
        Handler handler = new Handler();
        // A one-element array lets the anonymous Runnable refer to itself when it re-posts.
        final Runnable[] tasks = new Runnable[1];
        tasks[0] = new Runnable() {
            @Override
            public void run() {
                // Checked before every run, so a stop takes effect at the next tick, and the loop
                // cannot be restarted.
                if (PeriodicTask.this.isStopped()) {
                    return;
                }
                PeriodicTask.this.runTask();
                // The delay is read again on each pass, so a subclass may change the interval
                // between runs.
                handler.postDelayed(tasks[0], PeriodicTask.this.getDelay());
            }
        };
        handler.post(tasks[0]);
    }

    protected abstract void runTask();

    protected abstract long getDelay();

    protected abstract boolean isStopped();

}
