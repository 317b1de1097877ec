package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * Counts online time with a tick every interval. Process-wide singleton; durationMs of -1 means
 * unset. Times are kept in milliseconds of elapsedRealtime and reported in whole seconds.
 */
public class DotTimer {
    private boolean started;
    private TaskScheduler scheduler;
    private long interval;
    private long durationMs = -1;
    private int tickCount = 0;
    private String tag;
    private TickListener listener;
    private long accumulatedMs;
    private long lastTickMs = 0L;
    private volatile boolean running;

    private static final DotTimer INSTANCE = new DotTimer();

    private DotTimer() {
    }

    public static DotTimer getInstance() {
        return INSTANCE;
    }

    private boolean isUnset() {
        return durationMs == -1;
    }

    /**
     * Must run before anything else. Until then the other methods do nothing or return 0 or -1.
     */
    public synchronized void init(TaskScheduler scheduler, long interval, TickListener listener, String tag) {
        this.started = true;
        this.scheduler = scheduler;
        this.interval = interval;
        this.listener = listener;
        this.tag = tag;
    }

    /**
     * durationSeconds becomes the total duration, and elapsed time restarts at 0. Ticks come every
     * interval seconds under the tag.
     */
    public synchronized void start(long durationSeconds) {
        if (!started) {
            return;
        }
        AasLog.debug(running ? "restart DotTimer" : "start DotTimer");
        running = true;
        durationMs = durationSeconds * 1000;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = SystemClock.elapsedRealtime();
        scheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                synchronized (DotTimer.this) {
                    tickCount++;
                    accumulatedMs += SystemClock.elapsedRealtime() - lastTickMs;
                    lastTickMs = SystemClock.elapsedRealtime();
                }
                if (listener != null) {
                    listener.onDot(tickCount, accumulatedMs / 1000);
                }
            }
        }, interval, tag, true);
    }

    /**
     * Folds the running stretch into the elapsed time, cancels the ticks and returns the elapsed
     * seconds.
     */
    public synchronized long pause() {
        if (!started || isUnset()) {
            return 0;
        }
        if (running) {
            accumulatedMs += SystemClock.elapsedRealtime() - lastTickMs;
            lastTickMs = SystemClock.elapsedRealtime();
        }
        running = false;
        scheduler.cancelByTag(tag);
        return accumulatedMs / 1000;
    }

    synchronized void setElapsed(long elapsedSeconds) {
        if (!started || isUnset()) {
            return;
        }
        accumulatedMs = elapsedSeconds * 1000;
    }

    private synchronized long getElapsedSeconds() {
        if (!started || isUnset()) {
            return 0;
        }
        return elapsedMs() / 1000;
    }

    /** The time accumulated so far, with the running stretch since the last tick. */
    private long elapsedMs() {
        return running ? accumulatedMs + (SystemClock.elapsedRealtime() - lastTickMs) : accumulatedMs;
    }

    /**
     * The duration becomes the elapsed time plus targetSeconds, so targetSeconds remain.
     */
    synchronized void setTarget(long targetSeconds) {
        if (!started || isUnset()) {
            return;
        }
        durationMs = elapsedMs() + targetSeconds * 1000;
    }

    /**
     * Starts again with what remains of the duration.
     */
    synchronized void resume() {
        if (!started || isUnset()) {
            return;
        }
        start(durationMs / 1000 - getElapsedSeconds());
    }

    /**
     * Refused while running, so pause must come first.
     */
    synchronized void reset() {
        if (!started || isUnset() || running) {
            return;
        }
        durationMs = -1;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = 0;
    }

    /**
     * -1 when not started or unset, and 0 once the duration has passed.
     */
    synchronized long getRemainingSeconds() {
        if (!started || isUnset()) {
            return -1;
        }
        return Math.max(0, durationMs / 1000 - getElapsedSeconds());
    }

    public interface TickListener {
        void onDot(int tickCount, long elapsedSeconds);
    }
}
