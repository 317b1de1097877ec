/*
 * On each tick, lowers the dialog's remaining time by the whole seconds elapsed since the last
 * tick, then posts a text refresh to the UI thread.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.os.SystemClock;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;

import java.util.TimerTask;

/**
 * 倒数任务
 */
class CountdownTask extends TimerTask {

    final CountdownAlertDialog dialog;
    final TextView textView;
    long lastTickMillis = SystemClock.elapsedRealtime();

    CountdownTask(CountdownAlertDialog dialog, TextView view) {
        this.dialog = dialog;
        this.textView = view;
    }

    @Override
    public void run() {
        // While ticks are skipped, lastTickMillis does not advance, so the skipped time is
        // subtracted on the next tick that runs.
        if (AasUtils.isActivityDestroyed(dialog.activity)) {
            return;
        }
        // Only whole seconds are subtracted, e.g. 10 900 ms elapsed counts as 10 s; the rest
        // carries over.
        long elapsedSeconds = (SystemClock.elapsedRealtime() - lastTickMillis) / 1000;
        dialog.remainingSeconds -= elapsedSeconds;
        lastTickMillis += elapsedSeconds * 1000;
        dialog.activity.runOnUiThread(new CountdownTextUpdater(this));
    }
}
