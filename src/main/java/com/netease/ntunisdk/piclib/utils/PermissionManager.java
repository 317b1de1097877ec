package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.os.Build;

/** Which storage permissions apply. */
public class PermissionManager {
    /** The per-media permissions (READ_MEDIA_IMAGES, READ_MEDIA_VIDEO) of Android 13 on, for an app that targets it. */
    public static boolean useTiramisuPermissions(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }
}
