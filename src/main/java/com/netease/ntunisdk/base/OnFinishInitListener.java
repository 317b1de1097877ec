package com.netease.ntunisdk.base;

/** Told when a channel's init is done; code 0 is success. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
