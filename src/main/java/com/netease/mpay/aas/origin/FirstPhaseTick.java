/*
 * This shows the tip with 5 seconds taken off, matching the 5-second delay FirstPhaseTimer waited.
 */
package com.netease.mpay.aas.origin;

class FirstPhaseTick implements Runnable {
    final FirstPhaseTimer firstPhaseTimer;

    FirstPhaseTick(FirstPhaseTimer firstPhaseTimer) {
        this.firstPhaseTimer = firstPhaseTimer;
    }

    @Override
    public void run() {
        firstPhaseTimer.countdownTask.showFloat(firstPhaseTimer.leftSeconds - 5);
    }
}
