/*
 * Builds an image element's views. It fetches the element's bitmap from the view's image store
 * and, when there is one, puts it into a single-image layout that is placed at the element's
 * frame.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

/** An "image" element: its "src" (see ImgManage), stretched to its frame; none when the image cannot be loaded. */
public class ImageParser extends BaseParser {
    ImageParser(int appWidgetId, JSONObject element, float scale, BaseProvider provider) {
        super(appWidgetId, element, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData) {
        Bitmap bitmap = viewData.getImgManage().getBitmap(element.getString("src"));
        // The bitmap is null when loading failed, or when scanImg did not load an http src
        // beforehand, since getBitmap loads only asset paths itself. In that case no view is
        // returned for the element.
        if (bitmap == null) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.one_image_fitxy);
        views.setImageViewBitmap(R.id.one_image, bitmap);
        return place(context, views, R.id.one_image);
    }
}
