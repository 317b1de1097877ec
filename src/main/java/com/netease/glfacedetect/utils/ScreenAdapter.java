package com.netease.glfacedetect.utils;

import android.content.Context;

/**
 * Converts sizes by the density of the screen it was initialised with.
 */
public class ScreenAdapter {
    private static float density = 0;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context != null ? context.getResources().getDisplayMetrics().density : density;
        return (int) (dp * scale + 0.5f);
    }
}
