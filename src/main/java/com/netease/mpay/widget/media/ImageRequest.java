/*
 * Loads one image URL into a view, first from the in-memory BitmapCache and otherwise on a
 * background thread from the device store and then the network, transforming and caching the
 * result before it is shown. The view's image tag is set to the URL being loaded, and each
 * main-thread update checks that tag first, so a view rebound to another image ignores late
 * results. Placeholder and error images are drawn through PlaceholderLoader, which overwrites the
 * same tag. Set the options before calling display, since the background task reads them when it
 * runs.
 */
package com.netease.mpay.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.ImageCache;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.ViewUtils;

public class ImageRequest {
    private final int width;
    private final int height;

    /**
     * -1 means unset; only positive resource ids are ever displayed.
     */
    private int errorResId;

    private boolean clearOnFail;

    private int loadingResId;
    private final String url;

    private BitmapTransform transform;

    private boolean animate;

    public ImageRequest(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.errorResId = -1;
        this.loadingResId = -1;
        this.transform = null;
        this.animate = true;
        this.clearOnFail = false;
    }

    public ImageRequest setLoadingResId(int placeholderResId) {
        this.loadingResId = placeholderResId;
        return this;
    }

    // Key: url#width#height#transformKey, 1 when no transform is set
    private String buildCacheKey() {
        return new StringBuffer(url).append("#").append(width).append("#").append(height).append("#").append(transform != null ? transform.getKey() : 1).toString();
    }

    public ImageRequest setClearOnFail(boolean clearOnFail) {
        this.clearOnFail = clearOnFail;
        return this;
    }

    public ImageRequest setErrorResId(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageRequest setTransform(BitmapTransform transform) {
        this.transform = transform;
        return this;
    }

    private String getUrl() {
        return url;
    }

    /**
     * An invalid URL shows only the error resource, if one is set. A cache hit is still posted to
     * the main thread, so the image appears asynchronously either way.
     */
    public void display(final Context context, final String appId, final View view) {
        if (!URLUtil.isValidUrl(url)) {
            if (errorResId > 0) {
                new PlaceholderLoader(errorResId).setAnimated(animate).setClearView(clearOnFail).display(context, appId, view);
            }
            return;
        }
        final Object tag = PlaceholderLoader.getImageTag(view);
        if (tag != null) {
            // A tag equal to this URL means the view already shows or is loading it, so the call
            // returns at once; any other tag is first replaced by a transparent placeholder.
            if(getUrl().equals(tag)){
                return;
            }
            new PlaceholderLoader(R.color.netease_mpay__transparent).display(context, appId, view);
        }
        // Tagging before the background work lets isStale reject this request's results once
        // another display call retags the view.
        PlaceholderLoader.setImageTag(view, getUrl());
        final String cacheKey = buildCacheKey();
        final Bitmap cacheBitmap = BitmapCache.getInstance().get(cacheKey);
        if (cacheBitmap != null) {
            showBitmap(context, view, cacheBitmap);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageCache imageCache = new StorageManager2(context, appId).getImageCache();
                        // Tried first with the last argument false and, if that yields nothing,
                        // again with true; the log lines mark these as the device-store and
                        // network lookups.
                        Bitmap bitmap = imageCache.getBitmap(url, width, height, true, false);
                        if (bitmap == null) {
                            com.netease.mpay.Logger2.d(String.format("load bitmap %s from network", url));
                            // The loading placeholder is shown only on a visible view and with
                            // permanent set, which puts the URL back in the tag after
                            // PlaceholderLoader replaced it with the resource id, so this load
                            // stays current.
                            if (loadingResId > 0 && view.getVisibility() == View.VISIBLE) {
                                showPlaceholder(context, appId, view, loadingResId, true);
                            }
                            bitmap = imageCache.getBitmap(url, width, height, true, true);
                        } else {
                            com.netease.mpay.Logger2.d(String.format("load bitmap %s from device store", url));
                        }
                        if (bitmap != null && transform != null) {
                            bitmap = transform.transform(bitmap);
                        }
                        if (bitmap != null) {
                            BitmapCache.getInstance().put(cacheKey, bitmap);
                            showBitmap(context, view, bitmap);
                        } else if (errorResId > 0 && errorResId != loadingResId) {
                            showPlaceholder(context, appId, view, errorResId, false);
                        }
                    } catch (Throwable ex) {
                        com.netease.mpay.Logger2.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Uses the SDK-wide context and app id instead of caller-supplied ones.
     */
    public static void load(ImageView view, String url, int placeholderResId, int errorResId) {
        final Context context = SdkContext.getInstance().getContext();
        final String appId = SdkContext.getInstance().getAppId();
        ImageRequest request = new ImageRequest(url, placeholderResId, placeholderResId).setErrorResId(errorResId);
        request.display(context, appId, view);
    }

    /**
     * Staleness is checked before posting and again on the main thread, since the view may be
     * rebound in between. Non-permanent (error) placeholders leave the resource id in the tag, so
     * a later display of the same URL loads again instead of returning early.
     */
    private void showPlaceholder(final Context context, final String appId, final View view, final int resId, final boolean permanent) {
        if (isStale(view)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public synchronized void run() {
                if (isStale(view)) {
                    return;
                }
                new PlaceholderLoader(resId).setAnimated(animate).setClearView(clearOnFail).display(context, appId, view);
                if (permanent) {
                    PlaceholderLoader.setImageTag(view, getUrl());
                }
            }
        });
    }

    /**
     * Dropped on the main thread if the view was retagged after this request started; otherwise
     * the tag stays equal to the URL, so later display calls with that URL return early.
     */
    private void showBitmap(final Context context, final View view, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public synchronized void run() {
                if (isStale(view)) {
                    return;
                }
                ViewUtils.setImageBitmap(context, view, bitmap);
                if (clearOnFail) {
                    ViewUtils.clearView(view);
                }
            }
        });
    }

    // True when the view has since been bound to another image
    private boolean isStale(View view) {
        return !getUrl().equals(PlaceholderLoader.getImageTag(view));
    }
}
