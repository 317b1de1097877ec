/*
 * This runs 5 seconds after CountdownTask when under 900 seconds remained. It posts FirstPhaseTick
 * to the UI thread if the activity is still set.
 */
package com.netease.mpay.aas.origin;

class FirstPhaseTimer implements Runnable {
    final CountdownTask countdownTask;
    final long leftSeconds;

    FirstPhaseTimer(CountdownTask countdownTask, long leftSeconds) {
        this.countdownTask = countdownTask;
        this.leftSeconds = leftSeconds;
    }

    @Override
    public void run() {
        if (countdownTask.antiAddiction.activity == null) {
            return;
        }
        countdownTask.antiAddiction.activity.runOnUiThread(new FirstPhaseTick(this));
    }
}
