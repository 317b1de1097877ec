/*
 * Static helpers for the anti-addiction module that share no state. They check activity liveness
 * and the screen orientation, build the status map and query strings, set immersive system UI,
 * detect the platform and convert dp to pixels.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.others.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Small helpers of the anti-addiction module.
 */
public class AasUtils {

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers skip UI work for it as well.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The status map handed to AASCallback.onCheckResult.
     */
    public static HashMap<String, String> realnameStatusParams(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        return params;
    }

    public static String statusCodeToString(int code) {
        return String.valueOf(code);
    }

    /**
     * True when the module runs without the UniSDK base (the "noah" environment): no HttpDns, and
     * the plugin's dynamic text is used.
     */
    public static boolean isSdkMissing() {
        // The lookup is by class name, so this module runs even when that class is not on the
        // classpath.
        return !Utils.isClassInstalled("com.netease.ntunisdk.base.SdkMgr");
    }

    public static void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        // The layout flags draw content behind both bars, and the hide flags remove them. With
        // IMMERSIVE_STICKY, bars shown by a swipe hide again by themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * key=value pairs joined by '&', both URL-encoded; a null value is sent empty.
     */
    public static String toQueryString(List<KeyValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (KeyValuePair pair : params) {
            // The separator goes before every pair except the first, so an empty list gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder turns spaces into '+'. For example, key "a b" with a null value gives
            // "a+b=".
            query.append(URLEncoder.encode(pair.key, "UTF-8")).append('=')
                    .append(pair.value == null ? "" : URLEncoder.encode(pair.value, "UTF-8"));
        }
        return query.toString();
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // String.valueOf turns a null result into "null", which does not match "harmony". Any
            // reflection failure, including a missing class, lands in the catch and returns false.
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static class DensityUtils {
        public static int dpToPx(Context context, float dp) {
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
