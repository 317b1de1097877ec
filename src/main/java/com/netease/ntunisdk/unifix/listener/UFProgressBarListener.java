package com.netease.ntunisdk.unifix.listener;

/** Told each change of a progress bar's value. */
public interface UFProgressBarListener {
    void onProgressChange(int progress, int max);
}
