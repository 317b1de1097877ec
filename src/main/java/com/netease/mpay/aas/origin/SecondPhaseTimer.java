/*
 * This runs once 899 seconds remain and posts SecondPhaseTick to the UI thread if the activity is
 * still set.
 */
package com.netease.mpay.aas.origin;

class SecondPhaseTimer implements Runnable {
    final CountdownTask countdownTask;

    SecondPhaseTimer(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    @Override
    public void run() {
        if (countdownTask.antiAddiction.activity == null) {
            return;
        }
        countdownTask.antiAddiction.activity.runOnUiThread(new SecondPhaseTick(this));
    }
}
