package com.netease.ntunisdk.base;

/** The game's share listener: told whether a share went through. */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
