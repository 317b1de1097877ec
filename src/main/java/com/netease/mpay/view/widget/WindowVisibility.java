package com.netease.mpay.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Watches how much of a window the soft keyboard covers: after each layout the listener gets the covered height in
 * pixels (0 when the keyboard is hidden), whenever it changed.
 */
public final class WindowVisibility {
    public interface VisibilityListener {
        void onVisibilityChanged(int visible);
    }

    private WindowVisibility() {
    }

    public static void observe(Window window, final VisibilityListener listener) {
        final View decor = window.getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int last = -1;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int height = decor.getRootView().getHeight();
                int covered = Math.max(0, height - frame.bottom);
                // a strip as low as the navigation bar is no keyboard
                if (covered < height / 4) {
                    covered = 0;
                }
                if (covered != last) {
                    last = covered;
                    listener.onVisibilityChanged(covered);
                }
            }
        });
    }
}
