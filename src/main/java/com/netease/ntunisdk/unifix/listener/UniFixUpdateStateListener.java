package com.netease.ntunisdk.unifix.listener;

/** Told each update state ({@link com.netease.ntunisdk.unifix.Share.ShareCallbackCode}), with a message or null. */
public interface UniFixUpdateStateListener {
    void onUniFixUpdateFinish(int code, String errMsg);
}
