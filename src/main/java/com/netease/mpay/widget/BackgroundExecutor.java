package com.netease.mpay.widget;

import java.util.concurrent.Executors;

/**
 * The SDK's one background pool: jobs run on a cached thread pool; executeWithActivity also cancels a job once its
 * activity is gone.
 */
public class BackgroundExecutor extends ActivityTaskRunner {
    private static BackgroundExecutor instance;

    private BackgroundExecutor() {
        super(Executors.newCachedThreadPool());
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    /** Sleeps the calling thread; an interrupt ends the sleep early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
