/*
 * This recomputes the debug float's remaining time from the monotonic clock on each tick.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

class ElapsedTimingTick implements Runnable {
    final ElapsedTimingTask elapsedTimingTask;

    ElapsedTimingTick(ElapsedTimingTask elapsedTimingTask) {
        this.elapsedTimingTask = elapsedTimingTask;
    }

    @Override
    public void run() {
        final long currTime = SystemClock.elapsedRealtime();
        // Example: 600 seconds at start and 125400 ms elapsed give 125 used, so 475 is shown. The
        // result is clamped at 0.
        final long usedSeconds = (currTime - elapsedTimingTask.startTimeMills) / 1000;
        final long currLeftTime = elapsedTimingTask.leftSeconds - usedSeconds;
        elapsedTimingTask.floatTimingTask.antiAddiction.guideView.setRemainingTime(currLeftTime > 0 ? currLeftTime : 0L);
    }
}
