/*
 * This schedules the countdown tip under key "5". With under 900 seconds left it shows after 5
 * seconds with 5 taken off the time. With 900 or more it waits until 899 remain. With no time left
 * nothing is scheduled.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.widget.ViewUtils;

class CountdownTask implements Runnable {
    final com.netease.mpay.aas.origin.AntiAddiction antiAddiction;
    final com.netease.mpay.aas.origin.net.AasResponse2 resp;

    CountdownTask(com.netease.mpay.aas.origin.AntiAddiction antiAddiction, com.netease.mpay.aas.origin.net.AasResponse2 resp) {
        this.antiAddiction = antiAddiction;
        this.resp = resp;
    }

    @Override
    public void run() {
        long timeUnitSeconds = 5;
        final int timeFlag = 900;

        final long leftSeconds = resp.onlineTimeLeft;

        if (leftSeconds > 0 && leftSeconds < timeFlag) {
            antiAddiction.timerQueue.schedule(new FirstPhaseTimer(this, leftSeconds), timeUnitSeconds, "5", true);
        } else if (leftSeconds >= timeFlag) {
            // Example: 1000 seconds left gives a delay of 101, so the tip appears at 899 seconds
            // left, the value SecondPhaseTick shows.
            timeUnitSeconds = leftSeconds - timeFlag + 1;
            antiAddiction.timerQueue.schedule(new SecondPhaseTimer(this), timeUnitSeconds, "5", true);
        }
    }

    /**
     * This updates the toast manager and shows the tip, then sets timingFloatShown to stop further
     * scheduling until clearState.
     */
    final void showFloat(long leftSeconds) {
        String tip = resp.tip;
        antiAddiction.floatView.setRemainingSeconds(leftSeconds);
        antiAddiction.floatView.setRealnameListener(new RefillListener(this));
        antiAddiction.floatView.showToast(tip, 0, ViewUtils.dpToPx(40.0F));
        antiAddiction.timingFloatShown = true;
    }
}
