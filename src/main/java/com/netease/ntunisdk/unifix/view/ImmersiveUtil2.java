/*
 * Sets system-UI flags on a window according to the unifix__config_landscape bool resource and the
 * static landscapeDisabled switch. FullScreenDialog calls applyImmersive before showing and
 * whenever it regains focus.
 */
package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.unifix.util.ResourceUtil;

public final class ImmersiveUtil2 {
    public static boolean landscapeDisabled = false;

    public static void applyImmersive(Context context, Window window) {
        // When landscape is configured and not disabled, this branch applies full sticky immersive
        // mode, hiding both bars. The null window check exists only here; the other branch relies
        // on its catch.
        if (isLandscapeConfigured(context) && !landscapeDisabled) {
            if (window != null) {
                try {
                    View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } else {
                        decorView.setSystemUiVisibility(8);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (isLandscapeConfigured(context)) {
            try {
                View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private static void setLandscapeDisabled(boolean disabled) {
        landscapeDisabled = disabled;
    }

    private static boolean isLandscapeActive(Context context) {
        return isLandscapeConfigured(context) && !landscapeDisabled;
    }

    private static boolean isLandscapeConfigured(Context context) {
        try {
            return context.getResources().getBoolean(ResourceUtil.getResourceId(context, "unifix__config_landscape", "bool"));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable resource counts as landscape, so immersive mode is the
            // default.
            return true;
        }
    }
}
