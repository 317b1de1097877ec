/*
 * Fills the request with device facts: brand, model, Android release and API level, supported
 * ABIs, total memory from ActivityManager, and screen size and density from the resources' display
 * metrics.
 */
package com.netease.ntunisdk.extend;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/** Answers "getBaseSupportDeviceInfo": what the device supports: system, ABIs, memory, screen. */
public class BaseSupportDeviceInfo extends Feature {
    public BaseSupportDeviceInfo() {
        super("getBaseSupportDeviceInfo");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        // getMemoryInfo fills this object in place, and totalMem is in bytes.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Width and height follow the current orientation, so a screen reported as 1080*2400 in
        // portrait is 2400*1080 in landscape.
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // screen is a "width*height" string, and density is in dots per inch.
        request.put("brand", Build.BRAND).put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE)
                .put("sdk_int", Build.VERSION.SDK_INT).put("abis", new JSONArray(Arrays.asList(Build.SUPPORTED_ABIS)))
                .put("mem_total", memory.totalMem).put("screen", screen.widthPixels + "*" + screen.heightPixels)
                .put("density", screen.densityDpi);
    }
}
