/*
 * Runs Runnables on a supplied ExecutorService, and can tie a task's lifetime to an Activity.
 * execute only submits the task. executeWithActivity also hands the returned Future to one shared
 * FutureChecker. The checker keeps a list of Future/Activity pairs and re-checks it every 2000 ms
 * through a Handler on the calling thread's looper. On each pass it drops entries whose task is
 * done, and cancels with interruption any task whose Activity is null or destroyed. Polling stops
 * by itself once the list is empty, and the next tracked task starts it again.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ActivityTaskRunner {
    private ExecutorService executor;
    /**
     * Created lazily by the first executeWithActivity call and then reused, so one polling loop
     * serves every tracked task.
     */
    private FutureChecker checker;

    ActivityTaskRunner(ExecutorService executor) {
        this.executor = executor;
        checker = null;
    }

    /**
     * Pairs a submitted task's Future with the Activity whose destruction should cancel it.
     */
    private class FutureEntry {
        Future future;
        Activity activity;
    }

    private class FutureChecker implements Runnable {
        private ArrayList futures = null;
        /**
         * True while a check is posted. It keeps track from posting a second, parallel polling
         * loop.
         */
        private boolean scheduled = false;

        public FutureChecker() {

        }

        /**
         * Synchronized with run, so entries are never added while a pass is walking or pruning the
         * list.
         */
        public synchronized void track(Activity activity, Future future) {
            if (futures == null) {
                futures = new ArrayList();
            }

            FutureEntry entry = new FutureEntry();
            entry.activity = activity;
            entry.future = future;
            futures.add(entry);

            if (!scheduled) {
                scheduled = true;
                // The first check is posted 2000 ms later on the looper of the thread calling
                // track, so all later passes run on that thread too.
                new Handler(Looper.myLooper()).postDelayed(this, 2000);
            }

        }

        @Override
        public synchronized void run() {
            ArrayList finishedFutures = new ArrayList();

            // Each entry ends in one of three states: finished (done or null Future), cancelled
            // because its Activity is gone, or kept for the next pass.
            for (Object futureObject : futures) {
                FutureEntry entry = (FutureEntry) futureObject;
                if (entry.future != null) {
                    if (entry.future.isDone()) {
                        finishedFutures.add(entry);
                        continue;
                    }

                    if (entry.activity == null || ViewUtils.isActivityDestroyed(entry.activity)) {
                        Logger2.d("finished, cancel the job");
                        // cancel(true) interrupts the worker thread if the task is already
                        // running. A task that has not started yet will not run.
                        entry.future.cancel(true);
                        finishedFutures.add(entry);
                    }
                } else {
                    finishedFutures.add(entry);
                }
            }

            // Removal happens after the scan, because removing from an ArrayList inside its
            // for-each loop throws ConcurrentModificationException.
            for (Object e : finishedFutures) {
                futures.remove(e);
            }

            // Example: two tasks are tracked. At 2000 ms one is done and the other still runs with
            // a live Activity, so one entry is left and the check is posted again. At 4000 ms the
            // second is done, the list is empty, and scheduled drops to false.
            if (futures != null && futures.size() > 0) {
                new Handler(Looper.myLooper()).postDelayed(this, 2000);
            } else {
                Logger2.d("stop check");
                scheduled = false;
            }
        }
    }

    /**
     * The Future is discarded, so this task is never cancelled when an Activity is destroyed.
     */
    public void execute(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Synchronized so that two concurrent first calls cannot each create their own checker.
     */
    public synchronized void executeWithActivity(Activity activity, Runnable runnable) {
        if (checker == null) {
            checker = new FutureChecker();
        }
        checker.track(activity, executor.submit(runnable));

    }

    public ExecutorService getExecutor() {
        return executor;
    }


}
