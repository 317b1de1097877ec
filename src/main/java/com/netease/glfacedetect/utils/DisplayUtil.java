/*
 * Caches screen metrics in static fields once init runs with a Context, and offers dp conversion
 * through ScreenAdapter. init reads orientation, pixel size and densities from the application
 * resources, measures the status and navigation bars, and initializes ScreenAdapter. Nothing
 * updates these fields between init calls, so a rotation after init leaves width, height and
 * orientation stale.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public class DisplayUtil {
    /**
     * Height divided by width, fixed by the first init; 2340 by 1080 pixels gives about 2.17.
     */
    public static double screenRatio = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int minSide = 0;
    public static int maxSide = 0;

    private static Context appContext;
    private static boolean initialized = false;
    public static float density;
    public static float scaledDensity;
    public static int orientation;

    /**
     * Relies on the context stored by init; before init it passes a null context.
     */
    public static int dpToPx(float height) {
        return ScreenAdapter.dpToPx(appContext, height);
    }

    /**
     * Reads the framework's navigation_bar_height dimension in pixels; 0 when the resource is not
     * defined, whether or not a bar is showing.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        } else {
            height = 0;
        }
        return height;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Looks up the framework's internal status_bar_height dimension by reflection; if that fails
     * or yields 0, falls back to 25dp converted to pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            resourceId = (Integer) clazz.getField("status_bar_height").get(object);
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
        }
        if (result == 0) {
            result = ScreenAdapter.dpToPx(context, 25.0F);
        }
        return result;
    }

    // True only when the system declares a navigation bar config and qemu.hw.mainkeys is "0"
    private static boolean hasNavigationBar(Context context) {
        ViewConfiguration.get(context).hasPermanentMenuKey();
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        boolean devHasNavBar = false;
        if (id != 0) {
            String ret = "";
            try {
                // SystemProperties is not public API, so it is reached by reflection; any failure
                // leaves ret empty and the result false.
                Class c = Class.forName("android.os.SystemProperties");
                Method method = c.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                ret = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
            }
            if ("1".equals(ret)) {
                devHasNavBar = false;
            } else if ("0".equals(ret)) {
                devHasNavBar = true;
            }
        }
        return devHasNavBar;
    }

    public static void init(final Context application) {
        // A null context leaves every field untouched and isInitialized false.
        if (application == null) {
            return;
        }

        appContext = application.getApplicationContext();

        Resources resources = application.getApplicationContext().getResources();
        orientation = resources.getConfiguration().orientation;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        minSide = Math.min(screenHeight, screenWidth);
        maxSide = Math.max(screenHeight, screenWidth);

        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        int densityDpi = metrics.densityDpi;

        int statusBarHeight = getStatusBarHeight(application);
        int navigationBarHeight = getNavigationBarHeight(application);

        // Only computed while the ratio is still 0, so later init calls keep the first value; a
        // width of 0 gives infinity rather than an exception.
        if (screenRatio == 0) {
            screenRatio = screenHeight * 1.0 / screenWidth;
        }

        boolean hasNavigationBar = hasNavigationBar(application);
        ScreenAdapter.init(application);

        // Set only after ScreenAdapter.init returns, so an exception there leaves the flag false.
        if (appContext != null) {
            initialized = true;
        }

    }
}
