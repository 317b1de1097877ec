/*
 * This shows the guide view's countdown from the response's seconds and records a monotonic start
 * time. It then schedules ElapsedTimingTask under key "3", repeating every 3 seconds, which keeps
 * the view current until clearState cancels it.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

import com.netease.mpay.aas.origin.net.AasResponse2;

class FloatTimingTask implements Runnable {
    final AntiAddiction antiAddiction;
    final AasResponse2 response;

    FloatTimingTask(AntiAddiction antiAddiction, AasResponse2 response) {
        this.antiAddiction = antiAddiction;
        this.response = response;
    }

    @Override
    public void run() {
        final long leftSeconds = response.onlineTimeLeft;
        final long startTimeMills = SystemClock.elapsedRealtime();

        antiAddiction.guideView.showCountdown(leftSeconds);

        antiAddiction.timerQueue.scheduleRepeating(new ElapsedTimingTask(this, leftSeconds, startTimeMills), 3L, "3", true);
    }
}
