package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The images of one widget's view, by their "src": an http(s) URL, loaded by {@link #scanImg} off the main thread, or
 * an asset path, loaded when first asked for. An image larger than the widget is scaled down to fit it.
 */
public class ImgManage {
    private final Context context;
    private final BaseProvider provider;
    private final int appWidgetId;
    private final Map<String, Bitmap> images = new HashMap<>();
    private int maxWidthPx;
    private int maxHeightPx;

    public ImgManage(Context context, BaseProvider provider, int appWidgetId) {
        this.context = context;
        this.provider = provider;
        this.appWidgetId = appWidgetId;
    }

    /** Loads the images of the view's image elements; maxHeight and minWidth are the widget's size in dp. */
    public void scanImg(JSONObject view, int maxHeight, int minWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        maxWidthPx = (int) (minWidth * density);
        maxHeightPx = (int) (maxHeight * density);
        JSONObject elements = view == null ? null : view.getJSONObject("elements");
        if (elements == null) {
            return;
        }
        for (String eId : elements.keySet()) {
            JSONObject element = elements.getJSONObject(eId);
            if ("image".equals(element.getString("type"))) {
                load(element.getString("src"));
            }
        }
    }

    /** The image for src, or null when it cannot be loaded. */
    public synchronized Bitmap getBitmap(String src) {
        if (!images.containsKey(src) && src != null && !src.startsWith("http")) {
            load(src);
        }
        return images.get(src);
    }

    private synchronized void load(String src) {
        Bitmap bitmap = null;
        try (InputStream in = src.startsWith("http") ? openUrl(src) : context.getAssets().open(src)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && maxWidthPx > 0 && maxHeightPx > 0
                    && (bitmap.getWidth() > maxWidthPx || bitmap.getHeight() > maxHeightPx)) {
                float fit = Math.min((float) maxWidthPx / bitmap.getWidth(), (float) maxHeightPx / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * fit)),
                        Math.max(1, (int) (bitmap.getHeight() * fit)), true);
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "图片加载失败 " + src + " (" + provider.getClass().getSimpleName() + " " + appWidgetId
                    + "): " + LogUtil.errorMsg(e));
        }
        images.put(src, bitmap);
    }

    private static InputStream openUrl(String src) throws IOException {
        URLConnection conn = new URL(src).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn.getInputStream();
    }
}
