/*
 * Timer task that subtracts whole elapsed seconds from the owner dialog's leftSeconds and posts an
 * UpdateTextTask to the UI thread. Once the activity is destroyed, it does nothing.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.widget.TextView;

import com.netease.mpay.widget.ViewUtils;

import java.util.TimerTask;

class UnadultCountdownTask extends TimerTask {
    TextView leftTimeView;
    long lastTickTime = SystemClock.elapsedRealtime();
    final UnadultDialog owner;

    UnadultCountdownTask(UnadultDialog owner, TextView leftTimeView) {
        this.owner = owner;
        this.leftTimeView = leftTimeView;
    }

    @Override
    public void run() {
        if (ViewUtils.isActivityDestroyed(this.owner.activity)) {
            return;
        }
        UnadultDialog unadultDialog = this.owner;
        long elapsedSeconds = (SystemClock.elapsedRealtime() - this.lastTickTime) / 1000;
        unadultDialog.leftSeconds -= elapsedSeconds;
        // Only whole seconds move lastTickTime forward, so 10.7 s elapsed subtracts 10 and carries
        // 0.7 s over to the next tick.
        this.lastTickTime += elapsedSeconds * 1000;
        this.owner.activity.runOnUiThread(new UpdateTextTask(this));
    }
}
