/*
 * Builds and shows AlertDialogs on the context given at construction. The short showDialog passes
 * fixed cancel settings to the full one, and both return the dialog already shown, so the caller
 * can dismiss it.
 */
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The UniSDK's dialogs. */
public class Alerter {
    private final Context ctx;

    public Alerter(Context ctx) {
        this.ctx = ctx;
    }

    /** A cancelable dialog with a positive and a second button; a button without text is left out. */
    public AlertDialog showDialog(String title, String message, String positive,
                                  DialogInterface.OnClickListener onPositive, String second,
                                  DialogInterface.OnClickListener onSecond, DialogInterface.OnCancelListener onCancel) {
        // The defaults are: the back key cancels the dialog, a touch outside it does not.
        return showDialog(title, message, positive, onPositive, second, onSecond, true, false, onCancel);
    }

    public AlertDialog showDialog(String title, String message, String positive,
                                  DialogInterface.OnClickListener onPositive, String second,
                                  DialogInterface.OnClickListener onSecond, boolean cancelable,
                                  boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setOnCancelListener(onCancel);
        // A null label leaves the button out, so the dialog can have no buttons at all.
        if (positive != null) {
            builder.setPositiveButton(positive, onPositive);
        }
        if (second != null) {
            builder.setNegativeButton(second, onSecond);
        }
        AlertDialog dialog = builder.create();
        // Set on the built dialog, since the Builder has no such setter.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
