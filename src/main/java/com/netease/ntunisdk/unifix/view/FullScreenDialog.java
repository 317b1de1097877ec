package com.netease.ntunisdk.unifix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.unifix.util.Logger2;

/**
 * Dialog that applies full-screen and display-cutout window settings and swallows errors from show
 * and dismiss.
 */
public class FullScreenDialog extends Dialog {
    private static final String TAG = FullScreenDialog.class.getSimpleName();

    private FullScreenDialog(Context context) {
        super(context);
    }

    public FullScreenDialog(Context context, int i) {
        super(context, i);
        Window window = getWindow();
        try {
            // layoutInDisplayCutoutMode exists only from API 28, hence the guard. Any failure is
            // only logged, so the dialog is still usable.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = 1;
                window.setAttributes(attributes);
                window.getDecorView().setSystemUiVisibility(1280);
            }
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 2822 : Build.VERSION.SDK_INT >= 16 ? 774 : 0);
        } catch (Exception e) {
            Logger2.logError(TAG, "setFullScreen -> e: " + e);
        }
    }

    private static void setFullScreen(Window window) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = 1;
                window.setAttributes(attributes);
                window.getDecorView().setSystemUiVisibility(1280);
            }
            window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 2822 : Build.VERSION.SDK_INT >= 16 ? 774 : 0);
        } catch (Exception e) {
            Logger2.logError(TAG, "setFullScreen -> e: " + e);
        }
    }

    private static boolean isCutoutEnabled() {
        return false;
    }

    /**
     * Only a showing dialog is dismissed. Errors such as a window no longer attached are printed
     * rather than thrown.
     */
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Immersive flags are applied again each time the dialog regains focus.
     */
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            ImmersiveUtil2.applyImmersive(getContext(), getWindow());
        }
    }

    /**
     * A second show while already showing does nothing. The window flag is added only for the
     * duration of super.show() and cleared right after; both steps skip a null window.
     */
    public void show() {
        if (!isShowing()) {
            try {
                Window window = getWindow();
                if (window != null) {
                    window.addFlags(8);
                }
                ImmersiveUtil2.applyImmersive(getContext(), getWindow());
                super.show();
                Window window2 = getWindow();
                if (window2 != null) {
                    window2.clearFlags(8);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
