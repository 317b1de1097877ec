/*
 * Shows at most one custom toast at a time. show cancels any toast already showing, builds a
 * SystemToast whose view is inflated lazily from the scan-code toast layout, and posts a cancel 10
 * seconds later on the main looper. The currentToast field is shared; show, cancel and the delayed
 * task all lock on the class, so a newer toast is never replaced by a stale one half-way through.
 */
package com.netease.mpay.codescanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.ntunisdk.aas.wigdet.toast.SystemToast;
import com.netease.ntunisdk.aas.wigdet.toast.ToastContent;

public abstract class ToastHelper {
    /**
     * Holds the toast now on screen, or null. It is only written while the class lock is held.
     */
    volatile private static Toast currentToast;

    /**
     * Empty or null text shows nothing and leaves any current toast as it is.
     */
    public static synchronized void show(Context context, final String text, int xOffsetAbsolute, int yOffsetAbsolute) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (currentToast != null) {
            cancel();
        }
        // the toast itself uses the given context, its view is inflated from the proxy activity
        Context viewContext = context instanceof Activity ? PluginFacade.getProxyActivity((Activity) context) : context;
        currentToast = createToast(context, createToastSpec(viewContext, text, xOffsetAbsolute, yOffsetAbsolute));
        // The delayed task cancels only the toast it was posted for. For example, if toast A is
        // shown at 0 s and B at 3 s, A's task at 10 s sees a different hash and leaves B; B's own
        // task cancels it at 13 s.
        final int toastHash = currentToast.hashCode();
        // Using the main looper lets the delayed cancel be posted even when show is called from a
        // thread with no looper of its own.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (ToastHelper.class) {
                    if (currentToast != null && toastHash == currentToast.hashCode()) {
                        cancel();
                    }
                }
            }
        }, 10000);
    }

    /**
     * Gravity follows from which offsets are zero. (0, 0) centres the toast; (0, 120) gives
     * CENTER_HORIZONTAL|TOP, 120 down from the top; (80, 0) gives LEFT|CENTER_VERTICAL. If both
     * offsets are non-zero, gravity stays 0 and only the raw offsets are used.
     */
    private static Toast createToast(Context context, ToastContent content) {
        Toast toast = new SystemToast(context);
        int gravity = 0;
        int xOffset = content.getXOffset();
        int yOffset = content.getYOffset();
        if (yOffset == 0 && xOffset == 0) {
            gravity = Gravity.CENTER;
        } else if (xOffset == 0) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (yOffset == 0) {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        toast.setGravity(gravity, content.getXOffset(), content.getYOffset());
        toast.setView(content.getView());
        // The toast is already showing when it is returned and stored as currentToast.
        toast.show();
        return toast;
    }

    /**
     * Safe to call repeatedly; once the field is null, further calls do nothing.
     */
    public static synchronized void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * Nothing is inflated until getView is called. The view uses the passed context, which is the
     * proxy activity when show was given an Activity.
     */
    private static ToastContent createToastSpec(final Context context, final String text, final int xOffset, final int yOffset) {
        return new ToastContent() {
            @Override
            public int getXOffset() {
                return xOffset;
            }

            @Override
            public int getYOffset() {
                return yOffset;
            }

            @Override
            public View getView() {
                final View view = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_scan_code_login_toast, null, false);
                View toastLayout = view.findViewById(R.id.netease_mpay__login_scan_code_toast_layout);
                ViewGroup.LayoutParams lp = toastLayout.getLayoutParams();
                // The toast box width is always set to the max-width dimension, whatever the
                // length of the text.
                lp.width = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_scan_code_toast_max_width);
                toastLayout.setLayoutParams(lp);
                ((TextView) view.findViewById(R.id.netease_mpay__login_scan_code_toast)).setText(text);
                return view;
            }
        };
    }
}
