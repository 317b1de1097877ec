package com.netease.mpay.storage.module;

/** How often the network test ran in the current window: count runs since start. */
public class NetTestRecord extends FieldModule {
    public int count;
    public long start;

    /** Counts a run at now; a run after the window of interval starts a new one. */
    public void update(long now, long interval) {
        if (now - start > interval) {
            start = now;
            count = 0;
        }
        count++;
    }
}
