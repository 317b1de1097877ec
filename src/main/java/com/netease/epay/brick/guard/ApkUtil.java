package com.netease.epay.brick.guard;

import android.content.Context;

/**
 * The host app's version name ("" when it can't be read).
 */
public class ApkUtil {
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
