/*
 * Static helpers used across the UniSDK: log wrappers over android.util.Log, the Android id,
 * guesses at emulator and root from build fields and files, a pass that strips IP-address strings
 * out of JSON, and the client log's transaction id.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.netease.ntunisdk.base.utils.clientlog.ClientLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/** Logging and device helpers of the UniSDK. */
public class UniSdkUtils {
    /** Set by the property DEBUG_MODE=1. */
    public static boolean isDebug = false;

    /**
     * Matches the whole string as dotted IPv4 (1 to 3 digits a part, values not range-checked),
     * eight-group IPv6, or compressed IPv6; the lookaheads require a hex digit and exactly one
     * "::", and forbid ":::".
     */
    private static final Pattern IP = Pattern.compile(
            "(\\d{1,3}\\.){3}\\d{1,3}|([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}"
                    + "|(?=.*[0-9a-fA-F])(?=.*::)(?!.*:::)(?!.*::.*::)[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}");

    /**
     * String.valueOf turns a null message into the text "null" before it reaches Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** The device's Android id, null when there is none. */
    public static String getUnisdkDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmulator(Context ctx) {
        // True as soon as any one build field looks like a stock emulator image.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static boolean isDeviceRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        // If no su binary is found, falls back to checking whether the build is signed with test
        // keys; a null TAGS counts as not rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** Removes every value that is an IP address, in nested objects and arrays too. */
    public static void traverseJSONObject2removeIP(JSONObject json) {
        // Keys are copied first because removing them from json while its key iterator is in use
        // would disturb that iteration.
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String key : keys) {
            Object value = json.opt(key);
            if (value instanceof String && IP.matcher((String) value).matches()) {
                json.remove(key);
            } else if (value instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt(i) instanceof JSONObject) {
                        traverseJSONObject2removeIP(array.optJSONObject(i));
                    } else if (array.opt(i) instanceof String && IP.matcher((String) array.opt(i)).matches()) {
                        array.remove(i--);
                    }
                }
            }
        }
    }

    /** The id of this run's transactions, the client log's. */
    public static String getTransid(Context ctx) {
        // The ctx argument is not used; the id comes from the ClientLog singleton.
        return ClientLog.getInst().getUniTransactionId();
    }
}
