/*
 * A single shared Executor that posts each task to a Handler on the main looper. Tasks therefore
 * run later on the main thread, in post order, even when execute is called from the main thread.
 */
package com.netease.ntunisdk.unifix.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs tasks on the main thread. */
public final class MainThreadExecutor implements Executor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    /**
     * Bound to the main looper, so callers can use it from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
