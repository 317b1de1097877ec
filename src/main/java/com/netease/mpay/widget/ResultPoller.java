package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Runs a query task again and again, interval milliseconds apart, until onResult reports the answer
 * handled (then onDone), the timeout passes (then onTimeout), or stop is called. A failed query is
 * passed to onError and polling goes on.
 */
public abstract class ResultPoller {
    private final Activity activity;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeout;
    private long startTime;
    private boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running || activity.isFinishing()) {
                return;
            }
            createTask(new TaskCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (!running) {
                        return;
                    }
                    if (onResult(data)) {
                        stop();
                        onDone();
                    } else {
                        scheduleNext();
                    }
                }

                @Override
                public void onError(TaskError error, String message) {
                    if (!running) {
                        return;
                    }
                    ResultPoller.this.onError(error, message);
                    scheduleNext();
                }
            }).execute();
        }
    };

    public ResultPoller(Activity activity, long interval) {
        this.activity = activity;
        this.interval = interval;
    }

    /** Returns true when the answer is final and polling ends. */
    public abstract boolean onResult(Object result);

    public abstract BaseTask createTask(TaskCallback callback);

    public void onTimeout() {
    }

    public void onError(TaskCallback.TaskError error, String message) {
    }

    public void onDone() {
    }

    /** Milliseconds from start after which polling gives up; 0 polls until stopped. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
    }

    private void scheduleNext() {
        if (timeout > 0 && System.currentTimeMillis() - startTime >= timeout) {
            stop();
            onTimeout();
            return;
        }
        handler.postDelayed(poll, interval);
    }
}
