package com.netease.mpay;

/** Told when the game may exit. */
public interface ExitCallback {
    void onExit();
}
