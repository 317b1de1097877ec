/*
 * Holds one process-wide flag that records whether a request has been made; it starts false, and
 * markRequested only ever sets it to true.
 */
package com.netease.ntunisdk.unifix.impl;

import com.netease.ntunisdk.unifix.util.Logger2;

public final class NetCallbackController {
    private static final String TAG = "NetCallbackController";

    /**
     * volatile, so a value set on one thread is seen by network callbacks running on other
     * threads.
     */
    private static volatile boolean requested = false;

    public static boolean isAlreadyRequested() {
        Logger2.logVerbose(TAG, "alreadyRequested -> requestedFlag: " + requested);
        return requested;
    }

    public static void markRequested() {
        Logger2.logVerbose(TAG, "activateRequestedFlag ->");
        requested = true;
    }
}
