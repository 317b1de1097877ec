/*
 * Counts elapsed play time for a singleton timer driven by a TaskScheduler. init must run first;
 * until then every call does nothing. start sets the total duration, zeroes the counters and
 * schedules a repeating tick under the tag, replacing earlier ticks. Each tick adds the real time
 * since the previous tick to accumulatedMs and reports the tick count and whole seconds. pause
 * folds in the running stretch and cancels the tick; resume restarts with the seconds left; reset
 * is allowed only while paused. A durationMs of -1 marks the timer unset.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

import com.netease.mpay.Logger2;

/**
 * Timer with interval
 */
public class DotTimer {
    private boolean started;
    private TaskScheduler scheduler;
    private long initialDelay;
    private long durationMs;
    private int tickCount = 0;
    private String tag;
    private TickListener listener;
    private long accumulatedMs;
    private long lastTickMs = 0L;
    /**
     * Read by the tick runnable on the scheduler thread; it is also checked under the lock there,
     * so pause stops ticks already queued.
     */
    private volatile boolean running;

    private static abstract class InstanceHolder {
        private static DotTimer INSTANCE = new DotTimer();
    }

    private DotTimer() {
        this.durationMs = -1;
    }

    public static DotTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isUnset() {
        return durationMs == -1;
    }

    /**
     * Sets started, which every other method checks first. Stores the scheduler, tick period in
     * seconds, listener and tag that start will use.
     */
    public synchronized void init(TaskScheduler scheduler, long initialDelay, TickListener listener, String tag) {
        this.started = true;
        this.scheduler = scheduler;
        this.initialDelay = initialDelay;
        this.listener = listener;
        this.tag = tag;
    }

    public synchronized void start(long delaySeconds) {
        if (!started) {
            return;
        }
        if (running) {
            Logger2.d("restart DotTimer");
        } else {
            Logger2.d("start DotTimer");
        }
        running = true;
        // Seconds to milliseconds; start(60) sets durationMs to 60000, which also clears the unset
        // state.
        durationMs = delaySeconds * 1000;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = SystemClock.elapsedRealtime();
        TaskScheduler scheduler = this.scheduler;
        long initialDelay = this.initialDelay;
        String tag = this.tag;
        // initialDelay serves as both first delay and period in seconds, and replace=true cancels
        // any earlier job under the same tag.
        scheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                int ticks;
                long elapsedSeconds;
                TickListener tickListener;
                synchronized (DotTimer.this) {
                    if (!running) {
                        return;
                    }
                    tickCount++;
                    // Elapsed time comes from SystemClock.elapsedRealtime differences rather than
                    // tick counts, so late or skipped ticks don't distort it.
                    accumulatedMs = accumulatedMs + (SystemClock.elapsedRealtime() - lastTickMs);
                    lastTickMs = SystemClock.elapsedRealtime();
                    ticks = tickCount;
                    elapsedSeconds = accumulatedMs / 1000;
                    tickListener = listener;
                }
                if (tickListener != null) {
                    tickListener.onTick(ticks, elapsedSeconds);
                }
            }
        }, initialDelay, tag, true);
    }

    public synchronized long pause() {
        if (!started || isUnset()) {
            return 0;
        }
        if (running) {
            Logger2.d("stop DotTimer");
            accumulatedMs = accumulatedMs + (SystemClock.elapsedRealtime() - lastTickMs);
            lastTickMs = SystemClock.elapsedRealtime();
        } else {
            Logger2.d("restop DotTimer");
        }
        running = false;
        scheduler.cancel(tag);
        // Whole seconds, truncated: 2999 ms returns 2.
        return accumulatedMs/1000;
    }

    synchronized void setElapsed(long elapsed) {
        if (!started || isUnset()) {
            return;
        }
        // Overwrites the total in seconds. While running, the stretch since lastTickMs is still
        // added at the next tick.
        accumulatedMs = elapsed * 1000;
    }

    /**
     * Get the elapsed time in second
     */
    public synchronized long getElapsedSeconds() {
        if (!started || isUnset()) {
            return 0;
        }
        return elapsedMs() / 1000;
    }

    /** The time accumulated so far, with the running stretch since the last tick. */
    private long elapsedMs() {
        return running ? accumulatedMs + (SystemClock.elapsedRealtime() - lastTickMs) : accumulatedMs;
    }

    synchronized void extend(long time) {
        if (!started || isUnset()) {
            return;
        }
        // The new total is time elapsed so far plus the extension. For example, 90 s
        // elapsed with extend(30) gives 120 s, so 30 s remain.
        durationMs = elapsedMs() + (time * 1000);
    }

    synchronized void resume() {
        if (!started) {
            return;
        }
        if (isUnset()) {
            Logger2.d("DotTimer has been reset, cannot be restart");
            return;
        }
        // start zeroes accumulatedMs, so after resume the duration becomes the remainder and
        // elapsed counts from zero. For example, 120 s total with 90 s elapsed restarts as
        // start(30).
        start(durationMs / 1000 - getElapsedSeconds());
    }

    synchronized void reset() {
        if (!started || isUnset()) {
            return;
        }
        // Clearing a running timer is refused; pause must come first.
        if (running) {
            Logger2.d("DotTimer is running, cannot be reset");
            return;
        }
        durationMs = -1;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = 0;
    }

    long getRemainingSeconds() {
        synchronized (DotTimer.this) {
            if (!started || isUnset())
                return -1;
            // Clamped at zero. For example, 60 s total with 75 s elapsed returns 0, while an
            // uninitialized or unset timer returns -1.
            long remain = (durationMs / 1000) - getElapsedSeconds();
            if (remain < 0) {
                remain = 0;
            }
            return remain;
        }
    }

    public interface TickListener {
        void onTick(int tickCount, long elapsedSeconds);
    }
}
