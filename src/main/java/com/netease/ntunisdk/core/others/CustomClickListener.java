package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets one click through every half second, so a double tap acts once. */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick == 0 || now - lastClick >= INTERVAL_MS) {
            lastClick = now;
            onCustomClick(v);
        }
    }

    protected abstract void onCustomClick(View v);

    /** Asks for the half-second guard, which this listener always keeps. */
    public CustomClickListener setUnShivering() {
        return this;
    }
}
