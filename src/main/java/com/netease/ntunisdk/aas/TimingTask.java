/*
 * Shows the floating countdown with the response's time left and schedules CountdownTick to repeat
 * with period 3 under tag "3". Each tick computes the remaining time from elapsedRealtime captured
 * here, not from a count of ticks.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.net.AasResponse;

class TimingTask implements java.lang.Runnable
{
    AasResponse response;
    AntiAddiction outer;

    TimingTask(AntiAddiction outer, AasResponse response)
    {
        this.outer = outer;
        this.response = response;
        return;
    }

    @Override
    public void run()
    {
        long timeLeft = this.response.onlineTimeLeft;
        long start = SystemClock.elapsedRealtime();
        this.outer.countDownFloat.showCountdown(timeLeft);
        this.outer.scheduler.scheduleRepeating(new CountdownTick(this, timeLeft, start), 3, "3", true);
        return;
    }
}
