package com.netease.glfacedetect.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar; before Android 6, whose status bar icons are always light, the dark colour is used.
 */
public class StatusBarUtils {
    public static void setStatusBarColor(Activity activity, int color, int darkColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? color : darkColor);
    }
}
