/*
 * Reads the sticky battery broadcast and reports the charge percent, whether the battery is
 * charging and its temperature.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

/** Answers "getBatteryInfo": level (percent), charging, temperature (degrees). */
public class BatteryInfo extends Feature {
    public BatteryInfo() {
        super("getBatteryInfo");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        // With a null receiver, registering for ACTION_BATTERY_CHANGED only returns the last
        // sticky intent and registers nothing.
        Intent battery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 marks a missing intent or extra.
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Integer division gives the percent, so level 45 of scale 200 is 22; a missing level or a
        // scale of 0 or below gives -1, which also avoids dividing by zero. A full battery counts
        // as charging. Temperature comes in tenths of a degree, so 315 becomes 31.5.
        request.put("level", level < 0 || scale <= 0 ? -1 : level * 100 / scale)
                .put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                .put("temperature", battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
    }
}
