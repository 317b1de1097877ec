/*
 * Handles a tap on the guide's skip button: it tracks a guide_skip event, stops the countdown and
 * ends the flow with the code for an unfinished flow.
 */
package com.netease.mobile.link;

import android.view.View;

/** Skips the non-force guide: the login goes on. */
public final class SkipClickListener implements View.OnClickListener {
    private final MobileLinkActivity activity;

    public SkipClickListener(MobileLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TrackManager.getInstance().track(activity, "guide_skip");
        NonForceGuideTimer.getInstance().reset();
        // getResultCode gives 1 only for a force guide while no phone is linked, and 0 otherwise.
        activity.callback.onFinish(MobileLinkManager.getInstance().getResultCode());
    }
}
