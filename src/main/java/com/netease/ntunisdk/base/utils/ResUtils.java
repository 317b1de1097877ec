package com.netease.ntunisdk.base.utils;

import android.content.Context;

/** Looks up the app's resources by name. */
public class ResUtils {
    /** 0 when there is no such resource. */
    public static int getResId(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** "" when there is no such string. */
    public static String getString(Context ctx, String name) {
        int id = getResId(ctx, name, "string");
        return id == 0 ? "" : ctx.getString(id);
    }
}
