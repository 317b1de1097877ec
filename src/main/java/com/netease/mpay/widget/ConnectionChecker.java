package com.netease.mpay.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Whether the SDK may use the network, as the server's login config says (connection flag), and the network facts
 * sent to the server.
 */
public final class ConnectionChecker {
    private static volatile boolean connected = true;

    private ConnectionChecker() {
    }

    public static void setConnectionFlag(boolean flag) {
        connected = flag;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** "wifi", "mobile", another type's name, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase();
    }

    /** Android hands apps no MAC address since version 6; the fixed value it reports instead is sent. */
    public static String getMac(Context context) {
        return "02:00:00:00:00:00";
    }

    /** True on the MuMu emulator. */
    public static boolean isMuMuDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("mumu")
                || Build.MODEL != null && Build.MODEL.toLowerCase().contains("mumu");
    }
}
