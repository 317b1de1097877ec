/*
 * This is the repeating body of the debug countdown float. Each run, unless the game activity is
 * gone, posts an ElapsedTimingTick carrying the start values to the UI thread.
 */
package com.netease.mpay.aas.origin;

class ElapsedTimingTask implements Runnable {
    final FloatTimingTask floatTimingTask;
    final long leftSeconds;
    final long startTimeMills;

    ElapsedTimingTask(FloatTimingTask floatTimingTask, long leftSeconds, long startTimeMills) {
        this.floatTimingTask = floatTimingTask;
        this.leftSeconds = leftSeconds;
        this.startTimeMills = startTimeMills;
    }

    @Override
    public void run() {
        if (AntiAddiction.ActivityStateUtil.isActivityGone(floatTimingTask.antiAddiction.activity)) {
            return;
        }
        floatTimingTask.antiAddiction.activity.runOnUiThread(new ElapsedTimingTick(this));
    }
}
