package com.netease.ntunisdk.base.utils;

import android.os.Build;

/** Network helpers. */
public class NetUtil {
    /**
     * False when the local clock is set before the system was built: then every server certificate looks not yet
     * valid, and secure connections fail.
     */
    public static boolean isLocalDateCorrectInCertificate() {
        return System.currentTimeMillis() >= Build.TIME;
    }
}
