package com.netease.ntunisdk.unifix.listener;

/** Told the end of each patch step, with the event as JSON object text. */
public interface UFPatchEventListener {
    void patchFail(String info);

    void patchSuccess(String info);
}
