/*
 * This shows the tip at 899 seconds, the point CountdownTask's delay was computed to reach.
 */
package com.netease.mpay.aas.origin;

class SecondPhaseTick implements Runnable {
    final SecondPhaseTimer secondPhaseTimer;

    SecondPhaseTick(SecondPhaseTimer secondPhaseTimer) {
        this.secondPhaseTimer = secondPhaseTimer;
    }

    @Override
    public void run() {
        secondPhaseTimer.countdownTask.showFloat(899L);
    }
}
