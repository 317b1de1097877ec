/*
 * Keeps at most one indeterminate ProgressDialog in static fields, with the activity that showed
 * it. Each show first dismisses the current dialog. dismiss(Activity) closes it only for its
 * owner, so a screen that is leaving cannot close a newer screen's dialog.
 */
package com.netease.glfacedetect.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The one waiting dialog of the SDK's screens: showing a new one closes the one before.
 */
public class DialogHelper {
    private static Dialog dialog;
    private static Activity owner;

    public static void showLoading(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String message) {
        show(activity, message, false, false, null);
    }

    public static void show(Activity activity, String message, boolean cancelable, boolean cancelOnTouchOutside,
                            DialogInterface.OnCancelListener cancelListener) {
        // The old dialog is closed even when the new activity is null or finishing and nothing new
        // is shown.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        if (message != null) {
            progress.setMessage(message);
        }
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progress.setOnCancelListener(cancelListener);
        progress.show();
        dialog = progress;
        owner = activity;
    }

    /** Closes the dialog only when it belongs to the given activity. */
    public static void dismiss(Activity activity) {
        if (owner == activity) {
            dismiss();
        }
    }

    public static void dismiss() {
        // The fields are cleared before the dismiss call. A dismiss that throws, for example on a
        // window already gone, still leaves no stale dialog or owner behind, and its exception is
        // printed and dropped.
        Dialog current = dialog;
        dialog = null;
        owner = null;
        if (current != null && current.isShowing()) {
            try {
                current.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
