package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.modules.base.utils.LogModule;

/** The SDKs start other apps' and the system's screens through here, so that each start is logged. */
public class HookManager {
    private static final String TAG = "UniSDK HookManager";

    public static void startActivity(Context context, Intent intent) {
        LogModule.d(TAG, "startActivity: " + intent);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        LogModule.d(TAG, "startActivityForResult: " + intent + ", " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
