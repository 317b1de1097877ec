/*
 * Holds one process-wide volatile flag that callers set and read to know whether the guide page is
 * showing; it starts false.
 */
package com.netease.mobile.link;

/** Whether the login's guide page is showing. */
public final class GuideState {
    private static final GuideState INSTANCE = new GuideState();
    private volatile boolean showing;

    public static GuideState getInstance() {
        return INSTANCE;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
