/*
 * Builds a text element's views. The text goes into a single-text layout, and color and size are
 * applied only when the element has those keys. The view is then sized and placed at the element's
 * frame.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/** A "text" element: its "text", "color" (#RRGGBB or #AARRGGBB) and "fontSize" (design units). */
public class TextParser extends BaseParser {
    TextParser(int appWidgetId, JSONObject element, float scale, BaseProvider provider) {
        super(appWidgetId, element, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.one_text);
        views.setTextViewText(R.id.one_text, element.getString("text"));
        if (element.containsKey("color")) {
            // A color string that cannot be parsed makes Color.parseColor throw
            // IllegalArgumentException, which propagates out of parse.
            views.setTextColor(R.id.one_text, Color.parseColor(element.getString("color")));
        }
        if (element.containsKey("fontSize")) {
            // The font size is scaled like the frame, so fontSize 14 at scale 1.5 becomes 21 dp.
            views.setTextViewTextSize(R.id.one_text, TypedValue.COMPLEX_UNIT_DIP, element.getFloatValue("fontSize") * scale);
        }
        return place(context, views, R.id.one_text);
    }
}
