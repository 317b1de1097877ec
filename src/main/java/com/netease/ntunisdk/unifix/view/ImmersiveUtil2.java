package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.unifix.util.ResourceUtil;

/**
 * landscapeDisabled is static and shared by every window this class touches.
 */
public final class ImmersiveUtil2 {
    public static boolean landscapeDisabled = false;

    public static void applyImmersive(Context context, Window window) {
        // Configured and not disabled: the full immersive value is set, replacing whatever flags
        // were there.
        if (isLandscapeConfigured(context) && !landscapeDisabled) {
            if (window != null) {
                try {
                    View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT <= 11 || Build.VERSION.SDK_INT >= 19) {
                        decorView.setSystemUiVisibility(5894);
                    } else {
                        decorView.setSystemUiVisibility(8);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (isLandscapeConfigured(context)) {
            try {
                View decorView2 = window.getDecorView();
                if (Build.VERSION.SDK_INT >= 19) {
                    decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() | 256 | 4 | 1024);
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }
    }

    private static void setLandscapeDisabled(boolean z) {
        landscapeDisabled = z;
    }

    private static boolean isLandscapeActive(Context context) {
        return isLandscapeConfigured(context) && !landscapeDisabled;
    }

    private static boolean isLandscapeConfigured(Context context) {
        try {
            return context.getResources().getBoolean(ResourceUtil.getResourceId(context, "unifix__config_landscape", "bool"));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable config resource counts as landscape.
            return true;
        }
    }
}
