package com.netease.epay.sdk.base.speed;

import com.netease.epay.sdk.base.util.LogUtil;

/**
 * Marks when each API's load starts (in the log).
 */
public class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public void onApiLoadStart(String url) {
        LogUtil.i("api load start %s", url);
    }
}
