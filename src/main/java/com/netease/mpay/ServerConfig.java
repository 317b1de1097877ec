/*
 * Process-wide static settings: flags, host and channel names, lists of platform types, and the
 * server mode. The server mode is set only once: getServerMode and setServerMode both fill it only
 * while it is -1, so the first caller wins until resetServerMode restores -1. ForcedPlatform holds
 * a platform id; it accepts only the ids 2 and 5, and the id takes effect only while a connection
 * is available.
 */
package com.netease.mpay;

import android.text.TextUtils;

import com.netease.mpay.task.PrefetchMobileTask;
import com.netease.mpay.widget.ConnectionChecker;
import com.netease.mpay.widget.SdkBaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ServerConfig {

    public static final List sSupportedDevices = Arrays.asList("V417IR", "W528JS", "X639KT");
    private static int sServerMode = -1;
    public static LocaleSettings sConfig = LocaleSettings.createDefault();
    public static Boolean sFlagCheckA = false;
    public static Boolean sFlagCheckB = false;
    public static boolean sDouyinTrialWhitelist = false;
    public static boolean sShowLoginProgress = true;
    public static Boolean sFlagCheckE = false;
    public static Boolean sSandbox = false;
    public static Boolean sFlagCheckG = false;
    public static Boolean sTvMode = false;
    public static Boolean sFlagCheckI = false;
    public static boolean sFlagCheckJ = false;
    /** Debug builds show a toast for each tracked click. */
    public static boolean sShowTrackToast = false;
    public static String sServerHost = "service.example";
    public static int sLaunchCount = 0;
    public static PrefetchMobileTask.PrefetchData sTaskCallback = null;
    public static String sEnvironmentKey = "Mpay_Product_Environment";
    /**
     * These double-brace lists hold boxed Integers, so lookups must pass Integer values;
     * List.contains with a value of another type finds nothing.
     */
    public static final List sUserTicketExcludedTypes = new ArrayList() {{
        add(1);
        add(7);
        add(24);
        add(25);
    }};
    public static final List sPlatformsWithFlagB = new ArrayList() {{
        add(17);
        add(2);
        add(30);
        add(31);
    }};
    public static final List sScanCodeExcludedTypes = new ArrayList() {{
        add(17);
    }};
    public static String sEmptyText = "";
    public static String sChannel = "netease";
    public static String sDefaultRegion = "default";
    public static ArrayList sPendingList = new ArrayList();

    public static synchronized int getServerMode() {
        // Reading the mode before any setServerMode fixes it at 0, after which setServerMode is
        // ignored.
        if (sServerMode == -1) {
            Logger2.d("init server mode : 0");
            sServerMode = 0;
        }
        return sServerMode;
    }

    public static synchronized void resetServerMode() {
        sServerMode = -1;
    }

    /**
     * Falls back to the built-in default when the base SDK reports no channel, so sChannel is
     * never empty after loading.
     */
    static void loadChannel() {
        String channel = SdkBaseUtils.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            sChannel = channel;
        } else {
            sChannel = "netease";
        }
    }

    public static synchronized void setServerMode(int mode) {
        // Once a mode is set, later calls are ignored; resetServerMode is needed to change it.
        // Example: setServerMode(2) stores 0, then setServerMode(1) does nothing.
        if (sServerMode == -1) {
            // only mode 1 is kept, anything else falls back to 0
            if (1 != mode) {
                mode = 0;
            }

            sServerMode = mode;
            Logger2.d("set server mode : " + sServerMode);
        }
    }

    public abstract static class ForcedPlatform {

        /**
         * -1 means no forced platform; only values that pass isSupportedPlatform are ever stored.
         */
        private static int sForcedPlatform = -1;

        public static int getForcedPlatform() {
            return sForcedPlatform;
        }

        public static boolean isForceEnabled() {
            // Without a connection the forced platform is ignored, even when one is set.
            if (!ConnectionChecker.isConnected()) {
                return false;
            }

            return isSupportedPlatform(sForcedPlatform);
        }

        public static void setForcedPlatform(int forcedPlatform) {
            Logger2.d("updateForceMuMuPlatform : " + forcedPlatform);
            // An unsupported id is logged and the previous value is kept.
            if (isSupportedPlatform(forcedPlatform)) {
                sForcedPlatform = forcedPlatform;
            } else {
                Logger2.d("WARNING: forceMuMuPlatform not support the platform yet");
            }
        }

        private static boolean isSupportedPlatform(int platform) {
            return 5 == platform
                    || 2 == platform;
        }
    }
}
