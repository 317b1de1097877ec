/*
 * Reports whether the Wi-Fi hotspot is on, using a cached flag that a broadcast receiver keeps
 * current. registerReceiver must have run once before any answer can be true.
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/** Answers "getHotspotInfo": result, whether the device's Wi-Fi hotspot is on, as the system last broadcast it. */
public class HotspotInfo extends Feature {
    private static final String TAG = "HotspotInfo";
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final HotspotInfo INSTANCE = new HotspotInfo();
    /**
     * volatile because the receiver writes it on the main thread while answer may read it on
     * another. It stays false until the first broadcast arrives.
     */
    private static volatile boolean hotspotOn;
    private static boolean registered;

    public HotspotInfo() {
        super("getHotspotInfo");
    }

    public static HotspotInfo getInstance() {
        return INSTANCE;
    }

    /** Follows the hotspot's state from now on; registers once. */
    public synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        // The flag is set before registering, and the method is synchronized, so a second call
        // never adds a second receiver.
        registered = true;
        // Registering on the application context keeps the receiver alive past any one activity.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                hotspotOn = intent.getIntExtra("wifi_state", 0) == WIFI_AP_STATE_ENABLED;
                UniSdkUtils.d(TAG, "hotspot on: " + hotspotOn);
            }
        }, new IntentFilter(WIFI_AP_STATE_CHANGED));
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        request.put("result", hotspotOn);
    }
}
