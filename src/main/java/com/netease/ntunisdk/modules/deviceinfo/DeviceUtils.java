/*
 * Answers device queries for the deviceInfo module. extendFunc reads methodId from the JSON
 * request and dispatches to helpers for screen size, ids, addresses, time zone, country, network
 * type and app version. Every result is a plain string. "" stands for an unknown methodId, an
 * unparseable request or any exception along the way.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** The "deviceInfo" module: answers a methodId about the device. */
public class DeviceUtils {
    /**
     * Created lazily and kept for the life of the process, so each getTransId call in one run
     * returns the same UUID.
     */
    private static String transid;

    /** "" for a request it cannot answer. */
    public static String extendFunc(Context ctx, String json) {
        try {
            JSONObject request = new JSONObject(json);
            switch (request.optString("methodId")) {
                case "getDeviceInfoData":
                    // A missing category becomes "", which getDeviceInfoData answers with "".
                    return getDeviceInfoData(ctx, request.optString("category"));
                case "getUnisdkDeviceId":
                case "getUDID":
                    // Both method ids map to the Android id; getDeviceUDID reads neither the renew
                    // nor the verbose flag.
                    return getDeviceUDID(ctx, false, false);
                case "getTransId":
                    return getTransid(ctx, false, false);
                case "getImei":
                    return ""; // apps may not read the IMEI
                case "getMacAddress":
                    return getMacAddress();
                case "getLocalIpAddress":
                    return getLocalIpAddress();
                case "getTimeZone":
                    return TimeZone.getDefault().getID();
                case "getAreaZone":
                    return Locale.getDefault().getCountry();
                case "getNetworkType":
                    return getNetworkType(ctx);
                case "getAppVersionName":
                    return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's id: its Android id. */
    public static String getDeviceUDID(Context ctx, boolean renew, boolean verbose) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This run's transaction id; renew starts a new one. */
    public static synchronized String getTransid(Context ctx, boolean renew, boolean verbose) {
        // renew replaces the id even when one exists. The method is synchronized so two concurrent
        // first calls cannot hand out different ids.
        if (transid == null || renew) {
            transid = UUID.randomUUID().toString();
        }
        return transid;
    }

    /** DEVICE_INFO_SCREEN_INCH: the screen's diagonal in inches; DEVICE_INFO_SCREEN_PIXEL: width*height in pixels. */
    private static String getDeviceInfoData(Context ctx, String category) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        if ("DEVICE_INFO_SCREEN_INCH".equals(category)) {
            // Pixels divided by dots per inch gives inches per side. For example, 1080 px and 2400
            // px at 400 dpi give 2.7 and 6.0, and the diagonal sqrt(7.29 + 36) is about 6.58,
            // formatted as "6.6".
            double w = dm.widthPixels / (double) dm.xdpi;
            double h = dm.heightPixels / (double) dm.ydpi;
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
        }
        if ("DEVICE_INFO_SCREEN_PIXEL".equals(category)) {
            return dm.widthPixels + "*" + dm.heightPixels;
        }
        return "";
    }

    private static String getMacAddress() throws Exception {
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = card.getHardwareAddress();
            // Only the wlan0 interface counts. The address is lower-case hex pairs joined by
            // colons, so bytes 0x02 and 0xab give "02:ab".
            if ("wlan0".equals(card.getName()) && mac != null) {
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return text.toString();
            }
        }
        return "";
    }

    private static String getLocalIpAddress() throws Exception {
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(card.getInetAddresses())) {
                // Returns the first IPv4, non-loopback address of an up interface, in the order
                // getNetworkInterfaces lists them. IPv6 addresses are skipped.
                if (card.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /** "wifi", "mobile" (the network's type name, lower case) or "none". */
    private static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The type name is lower-cased with Locale.US so locale casing rules cannot alter the
        // letters.
        return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }
}
