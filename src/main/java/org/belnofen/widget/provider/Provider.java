package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.view.support.ViewData;

/** A widget provider: what it shows (a JSON layout), its size and the layout shown when that cannot be built. */
public interface Provider {
    String getAppId();

    /** "small", "medium" or "large". */
    String getSize();

    /** The layout asset's name. */
    String getFigmaFilePath();

    /** The layout resource shown when the JSON layout cannot be built. */
    int getDefaultLayout();

    /** The view set for this widget, or null to show the layout asset's. */
    JSONObject getView(Context context, int appWidgetId);

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData);

    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    void setHeight(int height);

    void setWidth(int width);

    int getHeight();

    int getWidth();
}
