package com.netease.mobile.link;

import android.util.Log;

/** The phone binding's log; debug messages only in debug mode. */
public final class MobileLinkLog {
    public static void debug(String tag, String msg) {
        if (MobileLinkManager.getInstance().debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(Throwable e) {
        Log.e("MobileLink", String.valueOf(e), e);
    }
}
