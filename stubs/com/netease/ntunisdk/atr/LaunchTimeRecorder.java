/*
 * Stand-in for the launch time recorder SDK (com.netease.ntunisdk.atr), of which the app holds nothing: the native
 * recorder writes how long each of the last launches lived. Nothing records here, so no launch times are recorded.
 */
package com.netease.ntunisdk.atr;

import android.content.Context;

public final class LaunchTimeRecorder {
    private static final LaunchTimeRecorder INSTANCE = new LaunchTimeRecorder();
    private final int[] recordedTimes = new int[0];

    public static LaunchTimeRecorder getInstance(Context context) {
        return INSTANCE;
    }

    /** The lifetimes of the last launches in ms, the latest first. */
    public int[] getRecordedTimes() {
        return recordedTimes.clone();
    }
}
