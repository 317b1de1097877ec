package com.netease.mobile.link;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class CommonUtil {
    /** Debug mode, set by the game or a debuggable app. */
    public static boolean isDebug(Context context) {
        return MobileLinkManager.getInstance().debug || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
