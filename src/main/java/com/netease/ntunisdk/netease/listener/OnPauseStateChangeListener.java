package com.netease.ntunisdk.netease.listener;

/**
 * Told when the game's activity pauses or resumes.
 */
public interface OnPauseStateChangeListener {
    void onPauseStateChanged(boolean paused);
}
