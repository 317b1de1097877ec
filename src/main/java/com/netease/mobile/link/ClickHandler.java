/*
 * Debounces clicks: the listener made by asListener passes a click on only when at least 500 ms of
 * elapsedRealtime have passed since the last one it passed; clicks in between are dropped.
 */
package com.netease.mobile.link;

import android.os.SystemClock;
import android.view.View;

/** A click handler whose listener takes one click of a quick succession. */
public abstract class ClickHandler {
    private static final long INTERVAL = 500;
    /**
     * Starts at -500 so the first click always passes, since elapsedRealtime is never below 0.
     */
    private long lastClick = -INTERVAL;

    public abstract void onClick(View view);

    public final View.OnClickListener asListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClick >= INTERVAL) {
                    lastClick = now;
                    ClickHandler.this.onClick(view);
                }
            }
        };
    }
}
