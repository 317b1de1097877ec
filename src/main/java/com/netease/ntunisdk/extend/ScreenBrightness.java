/*
 * Reads the brightness override in the activity window's attributes, and on setScreenBrightness
 * also changes it. The context must be an Activity, or the cast throws.
 */
package com.netease.ntunisdk.extend;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import org.json.JSONObject;

/**
 * Answers "getScreenBrightness" and "setScreenBrightness" {brightness}: the game window's brightness, 0 to 1, or -1
 * for the system's.
 */
public class ScreenBrightness extends Feature {
    public ScreenBrightness() {
        super("getScreenBrightness", "setScreenBrightness");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if ("setScreenBrightness".equals(methodId)) {
            double brightness = request.getDouble("brightness");
            // Negative values become BRIGHTNESS_OVERRIDE_NONE and values above 1 are capped. For
            // example, 1.7 is stored as 1.0 and -3 as the system override, and the reply echoes
            // the stored value.
            params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                    : (float) Math.min(1, brightness);
            activity.getWindow().setAttributes(params);
        }
        request.put("result", (double) params.screenBrightness);
    }
}
