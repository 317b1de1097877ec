/*
 * Reads the host's own package info for its version, and tells the epay app apart by its package
 * name.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's version, and whether the host is the epay app itself.
 */
public class AppUtils {
    /**
     * Null when the package manager has no entry for the context's own package.
     */
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = info(context);
        // With no package info, the name is "" and the code (below) is 0.
        return info == null ? "" : info.versionName;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    /**
     * A null context counts as some other host.
     */
    public static boolean isEpayApp(Context context) {
        return context != null && "com.netease.epay".equals(context.getPackageName());
    }
}
