package com.netease.ntunisdk.core.notches;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/** The screen's notch. */
public class NotchDevice {
    private static final NotchDevice INSTANCE = new NotchDevice();

    public static NotchDevice getInstance(Activity activity) {
        return INSTANCE;
    }

    /** The height the notch takes at the top of the window, 0 without a notch. */
    public int getNotchHeightImpl(Activity activity, Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return 0;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
