/*
 * Lazily created process-wide wrapper around one ThreadPoolExecutor, where execute hands a
 * BackgroundTask to the pool, which calls its run on a pool thread.
 */
package com.netease.ntunisdk.unifix.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService executor;

    private static final int CORE_POOL_SIZE = 1;

    private static final int MAX_POOL_SIZE = 8;
    /**
     * Double-checked locking on the class object ensures that only one pool is built even if first
     * calls race.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    // Because the LinkedBlockingQueue is unbounded it never fills, so the pool
                    // stays at its single core thread, and tasks run one at a time in submission
                    // order.
                    instance = new TaskExecutor(
                            new ThreadPoolExecutor(
                                    CORE_POOL_SIZE,
                                    MAX_POOL_SIZE,
                                    10, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<>()
                            )
                    );
                }
            }
        }
        return instance;
    }

    private TaskExecutor(final ExecutorService executor) {
        this.executor = executor;
    }

    public final <T> void execute(final BackgroundTask<T> worker) {
        executor.execute(worker);
    }
}
