package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UniSDK personal-info-list module's HookManager (outside code, not in this tree): the SDKs start
 * other apps' activities through it so that the module can list what is shared. The stand-in starts them directly.
 */
public final class HookManager {
    private HookManager() {
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
