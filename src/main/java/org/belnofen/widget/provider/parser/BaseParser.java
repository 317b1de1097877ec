package org.belnofen.widget.provider.parser;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/**
 * Turns one element of a widget's view into views. The view's "elements" hold each element by its eId: its "type"
 * ("text" or "image"), its "frame" (x, y, width, height in design units) and an optional "url" that a tap hands to
 * the widget click callback ({@link WidgetApi#setOnWidgetClickCallback}).
 */
public abstract class BaseParser {
    protected final int appWidgetId;
    protected final JSONObject element;
    protected final float scale;
    protected final BaseProvider provider;

    protected BaseParser(int appWidgetId, JSONObject element, float scale, BaseProvider provider) {
        this.appWidgetId = appWidgetId;
        this.element = element;
        this.scale = scale;
        this.provider = provider;
    }

    /** The parser for the element eId of the view, or null when the view has no such element or type. */
    public static BaseParser getParser(Context context, int appWidgetId, String eId, ViewData viewData, float scale,
                                       BaseProvider provider) {
        JSONObject elements = viewData.getView().getJSONObject("elements");
        JSONObject element = elements == null ? null : elements.getJSONObject(eId);
        String type = element == null ? null : element.getString("type");
        if ("text".equals(type)) {
            return new TextParser(appWidgetId, element, scale, provider);
        } else if ("image".equals(type)) {
            return new ImageParser(appWidgetId, element, scale, provider);
        }
        Log.i("[widget_sdk]", "不支持的元素:" + eId + " " + type);
        return null;
    }

    public abstract MyView parse(Context context, ViewData viewData);

    /** Sizes and places the view at the element's frame, scaled, in dp, and sets its tap. */
    protected MyView place(Context context, RemoteViews views, int viewId) {
        JSONObject frame = element.getJSONObject("frame");
        views.setViewLayoutWidth(viewId, frame.getIntValue("width") * scale, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(viewId, frame.getIntValue("height") * scale, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(viewId, RemoteViews.MARGIN_LEFT, frame.getIntValue("x") * scale, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(viewId, RemoteViews.MARGIN_TOP, frame.getIntValue("y") * scale, TypedValue.COMPLEX_UNIT_DIP);
        String url = element.getString("url");
        Class<?> callback = WidgetApi.getOnWidgetClickCallback(context);
        if (url != null && callback != null) {
            Intent intent = new Intent(context, callback).putExtra(WidgetApi.EXTRA_URL, url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, url.hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return new MyView(views);
    }
}
