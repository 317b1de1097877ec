package org.belnofen.widget.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.api.WidgetApi;

public class ViewUtil {
    /**
     * The view the game set for the provider className (a vision widget added with WidgetApi.addWidget2Desktop(ctx,
     * type, params)), or null: the provider then shows its layout asset.
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String size, String className) {
        return WidgetApi.getDefinedView(context, className);
    }
}
