/*
 * One-shot task that postCountdownToast schedules under tag "5"; when it fires, it posts
 * ShowToastTask to the UI thread with the message and seconds captured at scheduling, unless the
 * activity is destroyed.
 */
package com.netease.ntunisdk.aas;

class CountdownToastTask implements java.lang.Runnable
{
    String message;
    AntiAddiction outer;
    long remainingSeconds;

    CountdownToastTask(AntiAddiction outer, long remainingSeconds, String message)
    {
        this.outer = outer;
        this.remainingSeconds = remainingSeconds;
        this.message = message;
        return;
    }

    @Override
    public void run()
    {
        if (!AasUtils.isActivityDestroyed(this.outer.gameActivity)) {
            this.outer.gameActivity.runOnUiThread(new ShowToastTask(this));
        }

        return;
    }
}
