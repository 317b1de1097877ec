package com.netease.mobile.link;

import android.content.Context;

/** The user's steps for the game's analytics (the analytics service is not part of the project: they are logged). */
public final class TrackManager {
    private static final TrackManager INSTANCE = new TrackManager();

    public static TrackManager getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String event) {
        MobileLinkLog.debug("MobileLink", "track: " + event);
    }
}
