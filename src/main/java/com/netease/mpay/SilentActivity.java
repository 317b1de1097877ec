package com.netease.mpay;

/**
 * Marks an activity whose lifecycle the ActivityTracker follows without logging it.
 */
public interface SilentActivity {
}
