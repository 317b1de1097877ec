/*
 * Density comes from the system resources, so it needs no context. Width and height come from the
 * given context's resources, so they follow that context's current configuration, such as
 * orientation.
 */
package com.netease.epay.brick.dfs.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * The screen's size in pixels and its density.
 */
public class ScreenUtil {
    public static int getScreenDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
