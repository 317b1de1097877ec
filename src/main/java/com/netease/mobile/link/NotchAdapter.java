/*
 * From Android P on, lets a window draw into the short-edge display cutout, then pads each target
 * view's chosen sides by the cutout's safe insets. Sides are a bit mask of Target.LEFT and
 * Target.RIGHT; sides that are not chosen, and the top and bottom, keep their padding.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/** Lays a window out into the display cutout and keeps the targets' content out of it. */
public final class NotchAdapter {
    private final Context context;

    private NotchAdapter(Context context) {
        this.context = context;
    }

    public static NotchAdapter with(Context context) {
        return new NotchAdapter(context);
    }

    public void adapt(Activity activity, Window window, Target... targets) {
        // The cutout API exists only from API 28, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        // Root insets are null until the decor view is attached; then no target is padded, though
        // the cutout mode is still set.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        for (int i = 0; cutout != null && i < targets.length; i++) {
            View view = targets[i].view;
            if (view != null) {
                // The safe inset replaces that side's padding rather than adding to it; sides 3,
                // that is LEFT plus RIGHT, sets both.
                view.setPadding((targets[i].sides & Target.LEFT) != 0 ? cutout.getSafeInsetLeft() : view.getPaddingLeft(),
                        view.getPaddingTop(), (targets[i].sides & Target.RIGHT) != 0 ? cutout.getSafeInsetRight() : view.getPaddingRight(),
                        view.getPaddingBottom());
            }
        }
    }

    /** A view and the sides (LEFT, RIGHT, or both) kept out of the cutout. */
    public static final class Target {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public final View view;
        public final int sides;

        public Target(View view, int sides) {
            this.view = view;
            this.sides = sides;
        }
    }
}
