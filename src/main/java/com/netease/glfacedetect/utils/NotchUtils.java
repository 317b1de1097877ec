package com.netease.glfacedetect.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The height at the top of the screen that the status bar or a notch covers.
 */
public class NotchUtils {
    public static int getSafeTopInset(Activity activity, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || view == null) {
            return 0;
        }
        WindowInsets insets = view.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        int top = insets.getSystemWindowInsetTop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                top = Math.max(top, cutout.getSafeInsetTop());
            }
        }
        return top;
    }
}
