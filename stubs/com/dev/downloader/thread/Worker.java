/*
 * Stand-in for the downloader SDK's worker threads (com.dev.downloader): the main instance runs on the main looper.
 */
package com.dev.downloader.thread;

import android.os.Handler;
import android.os.Looper;

public final class Worker {
    private static Worker mainInstance;
    private final Handler handler;

    private Worker(Looper looper) {
        handler = new Handler(looper);
    }

    public static synchronized Worker getMainInstance() {
        if (mainInstance == null) {
            mainInstance = new Worker(Looper.getMainLooper());
        }
        return mainInstance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
