package com.netease.mpay;

import java.io.Serializable;

/**
 * The game's settings for the SDK's screens, handed over at init and carried in every page's
 * intent.
 */
public class MpayConfig implements Serializable {
    /** 1 portrait, 2 landscape, 3 sensor landscape, 4 reverse landscape; 0 follows the game. */
    public int mScreenOrientation;
    /** The game's log tag, shown in the user center's hidden version line ("0" when empty). */
    public String debugTag;

    private static UserProtocolCallback sUserProtocolCallback;

    public static UserProtocolCallback getUserProtocolCallback() {
        return sUserProtocolCallback;
    }

    public static void setUserProtocolCallback(UserProtocolCallback callback) {
        sUserProtocolCallback = callback;
    }
}
