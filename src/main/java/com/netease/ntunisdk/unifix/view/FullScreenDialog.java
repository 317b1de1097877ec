/*
 * Dialog subclass that draws edge to edge with hidden system bars. The theme constructor applies
 * cutout and system-UI flags once. show keeps the window unfocusable while it attaches and applies
 * the ImmersiveUtil2 settings, and onWindowFocusChanged reapplies them whenever focus returns.
 * dismiss and show do nothing when the dialog is already in the target state, and they swallow
 * exceptions so that a dialog tied to a vanished window does not crash the caller.
 */
package com.netease.ntunisdk.unifix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.unifix.util.Logger2;

public class FullScreenDialog extends Dialog {
    private static final String TAG = FullScreenDialog.class.getSimpleName();

    private FullScreenDialog(Context context) {
        super(context);
    }

    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        try {
            // On API 28 and above the window may draw into the display cutout along the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // This call replaces the flags set above rather than adding to them, so on API 28 and
            // above only the cutout mode survives from that block. KitKat and above get immersive
            // hiding of the status and navigation bars, API 16 to 18 get a non-immersive variant,
            // and older levels get 0.
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0);
        } catch (Exception e) {
            Logger2.logError(TAG, "setFullScreen -> e: " + e);
        }
    }

    /**
     * Same steps as the theme constructor, as a static helper for any window.
     */
    private static void setFullScreen(Window window) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0);
        } catch (Exception e) {
            Logger2.logError(TAG, "setFullScreen -> e: " + e);
        }
    }

    private static boolean isCutoutEnabled() {
        return false;
    }

    public void dismiss() {
        // Skipped when the dialog is not showing. The window manager throws
        // IllegalArgumentException when the view is no longer attached, and that is swallowed.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time focus returns, so the bars are hidden again after another window has
        // had focus.
        if (hasFocus) {
            ImmersiveUtil2.applyImmersive(getContext(), getWindow());
        }
    }

    public void show() {
        if (!isShowing()) {
            try {
                Window window = getWindow();
                if (window != null) {
                    // FLAG_NOT_FOCUSABLE is set during super.show so the new window does not take
                    // focus as it attaches, which lets the immersive flags applied next be in
                    // place first. Clearing it afterwards lets the buttons receive input.
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                ImmersiveUtil2.applyImmersive(getContext(), getWindow());
                super.show();
                Window window2 = getWindow();
                if (window2 != null) {
                    window2.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
