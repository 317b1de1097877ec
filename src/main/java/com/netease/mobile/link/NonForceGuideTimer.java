/*
 * Counts down the skip button of a non-force guide through one global instance; callers set
 * activity, skipView and skipTime before start. start disables the button and ticks each second,
 * showing the button only while GuideState says the guide is showing; at the end it shows the skip
 * label and enables the button. reset cancels any timer and clears the fields.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/** The skip button of a non-force guide: shown while the guide is, it counts the skip time down, then skips. */
public final class NonForceGuideTimer {
    private static final NonForceGuideTimer INSTANCE = new NonForceGuideTimer();
    public Activity activity;
    public View skipView;
    public int skipTime;
    private CountDownTimer timer;

    public static NonForceGuideTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        activity = null;
        skipView = null;
        skipTime = 0;
    }

    public synchronized void start() {
        final TextView skip = (TextView) skipView;
        final Activity owner = activity;
        skip.setEnabled(false);
        // skipTime is in seconds; with 0 the timer finishes at once.
        timer = new CountDownTimer(skipTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skip.setVisibility(GuideState.getInstance().isShowing() ? View.VISIBLE : View.GONE);
                // Rounds the remaining milliseconds up to whole seconds, so 4200 ms shows 5 and 1
                // ms shows 1.
                skip.setText(owner.getString(R.string.mobile_link__click_to_skip, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                skip.setVisibility(GuideState.getInstance().isShowing() ? View.VISIBLE : View.GONE);
                skip.setText(R.string.mobile_link__skip);
                skip.setEnabled(true);
            }
        };
        timer.start();
    }
}
