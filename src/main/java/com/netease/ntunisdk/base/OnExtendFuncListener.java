package com.netease.ntunisdk.base;

/** The game's listener for the channels' replies to ntExtendFunc calls, as JSON. */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
