package com.netease.ntunisdk.core.notches;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * The display cutout (notch) of the device.
 */
public class NotchDevice {
    private static final NotchDevice INSTANCE = new NotchDevice();

    public static NotchDevice getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The height of the cutout at the top of the window, 0 without one or before the window is attached.
     */
    public int getNotchHeightImpl(Context context, Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return 0;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
