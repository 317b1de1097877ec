// Stand-in for the MoWang open SDK (not served): the MoWang app is never installed here, so sign-in is cancelled.
package com.mostone.open.sdk;

public final class MConfigure {
    private MConfigure() {
    }

    public static boolean isMOAppInstalled() {
        return false;
    }
}
