package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Locale;

/** The "deviceInfo" module: answers a methodId about the device. */
public class DeviceUtils {
    /** "" for a request it cannot answer. */
    public static String extendFunc(Context ctx, String json) {
        try {
            JSONObject request = new JSONObject(json);
            if ("getDeviceInfoData".equals(request.optString("methodId"))) {
                return getDeviceInfoData(ctx, request.optString("category"));
            }
        } catch (Exception e) {
            // not JSON
        }
        return "";
    }

    /** DEVICE_INFO_SCREEN_INCH: the screen's diagonal in inches; DEVICE_INFO_SCREEN_PIXEL: width*height in pixels. */
    private static String getDeviceInfoData(Context ctx, String category) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        if ("DEVICE_INFO_SCREEN_INCH".equals(category)) {
            double w = dm.widthPixels / (double) dm.xdpi;
            double h = dm.heightPixels / (double) dm.ydpi;
            return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
        }
        if ("DEVICE_INFO_SCREEN_PIXEL".equals(category)) {
            return dm.widthPixels + "*" + dm.heightPixels;
        }
        return "";
    }
}
