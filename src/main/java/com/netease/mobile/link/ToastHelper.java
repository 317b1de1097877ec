/*
 * Shows a message in a short toast on the given context.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
