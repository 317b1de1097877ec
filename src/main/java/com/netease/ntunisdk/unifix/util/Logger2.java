/*
 * Wraps android.util.Log, prefixing every tag with "UniFix/". Debug, info and verbose output
 * appears only while the static DEBUG_ENABLED flag is set, whereas warnings and errors are always
 * written; other classes also read the flag directly, for example to pretty-print request bodies.
 * setDebugEnabled sets the flag and, when asked to turn it off, turns it back on if a marker file
 * exists on external storage.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class Logger2 {
    private static final String TAG = "Unifix LogUtil";
    private static final String LOG_PREFIX = "UniFix/";

    /**
     * Public and mutable, so it can also change without setDebugEnabled; it starts false, keeping
     * gated output off until enabled.
     */
    public static boolean DEBUG_ENABLED = false;

    public static void logDebug(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.d(LOG_PREFIX + tag, msg);
        }
    }

    public static void setDebugEnabled(boolean enable) {
        Logger2.DEBUG_ENABLED = enable;
        if (!DEBUG_ENABLED) {
            // Passing false does not guarantee quiet logs: either marker file below still enables
            // them.
            DEBUG_ENABLED = isDebugFlagFilePresent();
        }
        Log.d(TAG, "LogUtil log:" + DEBUG_ENABLED);
    }

    private static boolean isDebugFlagFilePresent() {
        // check sd file
        try {
            // Only mounted external storage is searched, and any exception counts as no marker.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在

            if (sdCardExist) {
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                String logFile = root + File.separator + ".data" + File.separator + "ntUnifix" + File.separator + "base" + File.separator + "unifix_debug_log";
                File logFlagFile = new File(logFile);
                if (logFlagFile.exists()) {
                    return true;
                }

                String logFileCompat = root + File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "base" + File.separator + "debug_log";
                File compatLogFlagFile = new File(logFileCompat);
                if (compatLogFlagFile.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } 
        return false;
    }

    public static void logInfo(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.i(LOG_PREFIX + tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        Log.w(LOG_PREFIX + tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(LOG_PREFIX + tag, msg);
    }

    public static void logVerbose(String Tag, String Msg) {
        if (DEBUG_ENABLED) {
            Log.v(LOG_PREFIX + Tag, Msg);
        }
    }

    @SuppressWarnings("unused")
    private static void logDebugInternal(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.d(LOG_PREFIX + tag, msg);
        }
    }

    @SuppressWarnings("unused")
    private static void logErrorInternal(String Tag, String Msg) {
        Log.e(LOG_PREFIX + Tag, Msg);
    }
}
