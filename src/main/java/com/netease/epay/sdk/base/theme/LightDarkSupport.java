/*
 * Tells from the host's current configuration whether the night (dark) theme is on.
 */
package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Whether the host shows in dark mode.
 */
public class LightDarkSupport {
    public static boolean isDarkMode(Context context) {
        // Only the night bits of uiMode are compared, so "undefined" counts as light.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
