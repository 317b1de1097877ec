/*
 * Runs on the UI thread and sets the float to the tick's starting seconds minus the whole seconds
 * since it started, never below zero.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

class CountdownUpdate implements java.lang.Runnable
{
    CountdownTick tick;

    CountdownUpdate(CountdownTick tick)
    {
        this.tick = tick;
        return;
    }

    @Override
    public void run()
    {
        // Example: 598 s at start and 10,900 ms later gives 598 - 10 = 588, since the division by
        // 1000 drops the fraction.
        long left = (this.tick.remainingSeconds - ((SystemClock.elapsedRealtime() - this.tick.startMillis) / 1000));
        if(left <= 0) {
            left = 0;
        }

        this.tick.timing.outer.countDownFloat.setRemainingTime(left);
        return;
    }
}
