package com.netease.mobile.link;

import android.content.Context;

/** Tells the user why a request failed. */
public final class ErrorHandler {
    public static void handle(Context context, String error) {
        ToastHelper.show(context, error);
    }
}
