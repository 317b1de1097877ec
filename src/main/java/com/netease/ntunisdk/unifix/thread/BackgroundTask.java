/*
 * Runs doInBackground on whatever thread calls run, then posts the result to onSuccess, or the
 * caught Exception to onError, through MainThreadExecutor. An AtomicInteger state moves from idle
 * to running and then to succeeded, failed or cancelled by compare-and-set. As a result, a second
 * run call does nothing, and an outcome that arrives after cancellation is dropped.
 */
package com.netease.ntunisdk.unifix.thread;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<T> implements Runnable {
    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateFailed = 2;
    private final int stateSucceeded = 3;
    private final int stateCancelled = 4;
    /**
     * Shared by run and cancel, holding one of the five constants above.
     */
    private final AtomicInteger state = new AtomicInteger(stateIdle);

    private Thread workerThread;

    public abstract T doInBackground();

    private void deliverResult(T result) {
        onSuccess(result);
    }

    private void onCancelled() {
    }

    private void deliverError(final Exception e) {
        onError(e);
    }

    public void onSuccess(final T result) {
    }

    public void onError(final Exception e) {
        e.printStackTrace();
    }

    private void cancel() {
        synchronized (state) {
            // Failed, succeeded and cancelled are terminal, so only an idle or running task
            // becomes cancelled.
            if (state.get() > stateRunning) return;
            state.set(stateCancelled);
        }
        if (workerThread != null) workerThread.interrupt();

        MainThreadExecutor.getInstance().execute(
                this::onCancelled
        );
    }

    @Override
    public void run() {
        //启动后台任务
        if (!state.compareAndSet(stateIdle, stateRunning)) return;
        // Recorded so that cancel can interrupt the thread running doInBackground.
        workerThread = Thread.currentThread();
        try {
            final T result = doInBackground();
            // If cancel has moved the state away from running meanwhile, the finished result is
            // discarded.
            if (!state.compareAndSet(stateRunning, stateSucceeded)) {
                return;
            }
            MainThreadExecutor.getInstance().execute(
                    () -> deliverResult(result)
            );
        }catch (final Exception e) {
            // Only Exception is caught, so an Error thrown by doInBackground never reaches
            // onError.
            if (!state.compareAndSet(stateRunning, stateFailed)) return;
            MainThreadExecutor.getInstance().execute(
                    () -> deliverError(e)
            );
        }
    }
}
