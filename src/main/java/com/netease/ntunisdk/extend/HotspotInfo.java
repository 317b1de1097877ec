package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/** Answers "getHotspotInfo": whether the device's Wi-Fi hotspot is on, as the system last broadcast it. */
public class HotspotInfo implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "HotspotInfo";
    private static final String[] METHODIS = new String[]{"getHotspotInfo"};
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final HotspotInfo INSTANCE = new HotspotInfo();
    private static volatile boolean hotspotOn;
    private static boolean registered;

    public static HotspotInfo getInstance() {
        return INSTANCE;
    }

    /** Follows the hotspot's state from now on; registers once. */
    public synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                hotspotOn = intent.getIntExtra("wifi_state", 0) == WIFI_AP_STATE_ENABLED;
                UniSdkUtils.d(TAG, "hotspot on: " + hotspotOn);
            }
        }, new IntentFilter(WIFI_AP_STATE_CHANGED));
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        try {
            object.put("result", hotspotOn);
            ExtendCode.formatResult(object, ExtendCode.SUCCESS);
        } catch (Exception e) {
            ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
        }
        sdkBase.extendFuncCall(object.toString());
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {
    }
}
