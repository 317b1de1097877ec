package com.netease.ntunisdk;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lazily created process-wide singleton that holds one shared pool.
 */
public class CommonThreads {
    private final ThreadPoolExecutor executor;
    private static volatile CommonThreads instance;

    private CommonThreads() {
        // There are no core threads and at most 5. The SynchronousQueue holds nothing, so a sixth
        // concurrent task is rejected under the default policy. Idle threads end after 10 s.
        executor = new ThreadPoolExecutor(0, 5, 10, TimeUnit.SECONDS,new SynchronousQueue<Runnable>());
    }

    public static CommonThreads getInstance() {
        if (instance == null) {
            synchronized (CommonThreads.class) {
                if (instance == null) {
                    instance = new CommonThreads();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
