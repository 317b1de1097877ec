/*
 * Repeating task that TimingTask schedules with period 3 under tag "3"; each run posts a float
 * update to the game activity's UI thread, unless the activity is gone.
 */
package com.netease.ntunisdk.aas;

class CountdownTick implements java.lang.Runnable
{
    /**
     * The time left and the elapsedRealtime value captured when the float was shown.
     */
    long remainingSeconds;
    long startMillis;
    TimingTask timing;

    CountdownTick(TimingTask timing, long remainingSeconds, long startMillis)
    {
        this.timing = timing;
        this.remainingSeconds = remainingSeconds;
        this.startMillis = startMillis;
        return;
    }

    @Override
    public void run()
    {
        if (!AasUtils.isActivityDestroyed(this.timing.outer.gameActivity)) {
            this.timing.outer.gameActivity.runOnUiThread(new CountdownUpdate(this));
        }

        return;
    }
}
