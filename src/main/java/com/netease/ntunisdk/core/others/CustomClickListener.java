package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener; after setUnShivering it drops a click that comes within 500 ms of the last one it took.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private boolean unShivering;
    private long lastClickMs;

    protected abstract void onCustomClick(View view);

    public CustomClickListener setUnShivering() {
        unShivering = true;
        return this;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (unShivering && lastClickMs != 0 && now - lastClickMs < 500) {
            return;
        }
        lastClickMs = now;
        onCustomClick(view);
    }
}
