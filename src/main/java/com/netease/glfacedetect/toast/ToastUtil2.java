/*
 * Shows toasts from any thread by posting a runnable to a Handler on the main looper, which then
 * calls back into the package-private display methods. On most devices one static CustomToast is
 * created on first use and reused, with its text and duration updated before each show. On
 * Xiaomi-branded devices each call builds and shows a new toast. The show overloads use the short
 * duration.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.netease.glfacedetect.video.utils.DLog;

public class ToastUtil2 {

    private static Handler handler;
    private static CustomToast toast;

    private static Handler getHandler(Context context) {
        // Created lazily from the first caller's context; later calls reuse it whatever context
        // they pass.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }

    public static void show(Context context, int resId) {
        postResource(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        postText(context, text, Toast.LENGTH_SHORT);
    }

    public static boolean isXiaomi() {
        // Matches on either the brand or the manufacturer string, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static void displayResource(Context context, int resId, int duration) {
        // The cached toast keeps the context it was created with, so setTextResource resolves the
        // id through that first context.
        if (toast != null) {
            toast.setTextResource(resId);
            toast.setDuration(duration);
        } else {
            toast = CustomToast.makeText(context, resId, duration);
        }
        toast.show();
    }

    static void displayText(Context context, String text, int duration) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(duration);
        } else {
            toast = CustomToast.makeText(context, text, duration);
        }
        toast.show();
    }

    static void displayNowResource(Context context, int resId, int duration) {
        // Builds a new toast on every call instead of reusing the cached one.
        CustomToast.makeText(context, resId, duration).show();
    }

    static void displayNowText(Context context, String text, int duration) {
        CustomToast.makeText(context, text, duration).show();
    }

    /**
     * Failures while posting are logged here; the runnable itself catches errors raised while the
     * toast is shown.
     */
    public static void postResource(Context context, int resId, int duration) {
        try {
            getHandler(context).post(new ShowToastResRunnable(context, resId, duration));
        } catch (Exception e) {
            DLog.e("ToastUtil", "showToast: ", e);
        }
    }

    public static void postText(Context context, String text, int duration) {
        try {
            getHandler(context).post(new ShowToastTextRunnable(context, text, duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
