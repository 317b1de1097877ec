/*
 * Reads the time of the last launch, stored as millisecond text in launch_time.info under
 * "uf_data", and caches it in a static field; writeLaunchTime overwrites that file with the
 * current time.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;

public final class LaunchTimeUtil {

    private static final String TAG = "LaunchTimeUtil";

    private static final String LAUNCH_TIME_FILE = "launch_time.info";

    public static long getLastLaunchTime(Context context) {
        try {
            // Zero doubles as "not loaded yet", so a result of 0 leads to another file read on the
            // next call; once a nonzero value is cached, later writes to the file are not seen.
            if (lastLaunchTime != 0) {
                return lastLaunchTime;
            }
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), LAUNCH_TIME_FILE);
            if (file.exists()) {
                String string = DataInfoUtil.readString(file.getAbsolutePath());
                // Text that is not a decimal long throws, is logged, and the method returns 0
                // without caching anything.
                lastLaunchTime = Long.parseLong(string);
            }
            return lastLaunchTime;
        } catch (Exception e) {
            LogUtil.e(TAG, "getLastLaunchTime -> e: " + e);
        }
        return 0;
    }

    private static long lastLaunchTime;

    private static void writeLaunchTime(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), LAUNCH_TIME_FILE);
            String s = "" + System.currentTimeMillis();
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), s);
            LogUtil.d(TAG, "writeLaunchTime -> write: " + success);
        } catch (Exception e) {
            LogUtil.e(TAG, "writeLaunchTime -> e: " + e);
        }
    }

}
