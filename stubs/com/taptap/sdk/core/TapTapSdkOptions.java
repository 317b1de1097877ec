// Stand-in for the TapTap SDK (not served): TapTap is never installed here, so sign-in is cancelled.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    public final String clientId;
    public final String clientToken;
    public final int region;
    private int screenOrientation;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }
}
