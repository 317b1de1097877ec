/*
 * Collects static Android helpers used by the SDK's screens: window flags and system UI
 * visibility, WebView setup, colors and backgrounds that prefer a PluginFacade skin resource when
 * asked, soft keyboard hiding, touch hit tests and touch-area growth, and intent launching.
 * openUrlInBrowser, openUrl and openAppSettings all end in startActivitySafely, which checks that
 * some activity resolves the intent and then starts it through HookManager. Many helpers return
 * early on null input and log failures through Logger2 instead of throwing. The nested listeners
 * add click debouncing and IME-action forwarding, and DelayedCallback runs a small state machine
 * that fires onTriggered at most once per start.
 */
package com.netease.mpay.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.view.widget.PressedStateDrawable;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * Declared abstract and holding only static helpers and nested types, so callers use it without
 * creating instances.
 */
public abstract class ViewUtils {

    /**
     * 判断RecyclerView是否已滚动到底部
     */
    public static boolean isRecyclerAtBottom(RecyclerView recyclerView) {
        // A null list counts as not at the bottom, so load-more checks simply do nothing.
        if (recyclerView == null) {
            return false;
        }
        // The list is at the bottom when the scrolled offset plus the visible extent reaches the
        // total range. For example, offset 600, extent 400 and range 1000 gives true, and content
        // shorter than the view (offset 0, extent equal to range) also gives true.
        return recyclerView.computeVerticalScrollOffset()
                + recyclerView.computeVerticalScrollExtent()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 更安全的Drawable获取方法(API 22兼容)
     */
    public static Drawable getDrawableCompat(Resources resources, int resId) {
        // Below API 22 only the one-argument overload exists; from API 22 on, a null theme is
        // passed, so the drawable is loaded without applying any theme attributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return resources.getDrawable(resId);
        else
            return resources.getDrawable(resId, null);
    }

    public static boolean isLandscape(Context context) {
        try {
            // The orientation comes from a bool resource, so it follows the resource qualifiers
            // chosen for the current configuration rather than the sensor.
            return context.getResources().getBoolean(R.bool.netease_mpay__config_landscape);
        }catch (Exception e){
            Logger2.logException(e);
        }
        // If the resource lookup fails, the code logs the error and falls back to landscape.
        return true;
    }

    /**
     * 应用淡入淡出Activity转场动画
     */
    public static void applyFadeTransition(Activity activity) {
        if (activity != null)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 设置刘海屏等非全面屏幕短边裁切模式
     */
    public static void setShortEdgeCutoutMode(Window window) {
        if (window == null)
            return;

        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes object is a copy to be written back; the change applies only once it
            // is passed to setAttributes.
            window.setAttributes(params);
        }
    }

    /**
     * 添加窗口不可获得焦点Flag
     *
     * @param window
     */
    public static void addNotFocusableFlag(Window window) {
        if (window == null)
            return;

        // While this flag is set, the window does not take input focus; clearNotFocusableFlag
        // removes it again.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 清除窗口不可获得焦点Flag
     *
     * @param window
     */
    public static void clearNotFocusableFlag(Window window) {
        if (window == null)
            return;

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * WebView安全配置
     *
     * @param webView
     */
    public static void configureWebView(WebView webView) {
        // These three names are removed from the WebView's JavaScript interfaces before any page
        // is loaded. There is no null check, so the caller must pass a WebView.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        // Pinch zoom is enabled through the built-in controls, but the on-screen zoom buttons stay
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        // The WebView starts on the processing page bundled in the app's assets.
        webView.loadUrl("file:///android_asset/netease_mpay/processing.html");
    }

    /**
     * 全屏布局：在现有系统UI标识上追加稳定布局、内容绘制到状态栏区域并隐藏状态栏
     *
     * @param window
     */
    public static void setImmersiveLayout(Window window) {
        if (window == null)
            return;

        try {
            View decor = window.getDecorView();
            // The new flags are ORed onto the decor view's current flags, unlike setImmersiveMode,
            // which replaces every flag.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } catch (Throwable t) {
            Logger2.logException(t);
        }
    }

    /**
     * 设置View的背景资源
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, int drawableRes) {
        // Passes resetTheme as true, so a skin drawable from PluginFacade is preferred over the
        // plain resource.
        setBackgroundResourceOrDrawable(null, view, drawableRes, true);
    }


    /**
     * 清除窗口全屏标识
     */
    public static void clearFullscreenFlag(Activity activity) {
        // A null activity throws inside the try block, and the error is only logged.
        try {
            Window window = activity.getWindow();
            if (window != null)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
    }

    /**
     * 打开网页链接在系统浏览器中
     *
     * @param url
     */
    public static boolean openUrlInBrowser(Activity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            // NEW_TASK lets the browser start in its own task; openUrl omits this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With the resolve check on, false means no installed app handles the URL. A URL that
            // fails to parse also ends in false after being logged.
            return startActivitySafely(context, intent, true);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return false;
    }

    /**
     * 打开应用设置页面
     *
     * @param activity
     * @return 是否成功
     */
    public static boolean openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            // The action string is the system's application-details settings action, and the
            // package URI points it at this app.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            return startActivitySafely(activity, intent, true);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return false;
    }

    /**
     * Activity是否已销毁或正在结束
     *
     * @param activity
     * @return 已销毁返回true，否则返回false
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity, or one that is finishing, is reported as destroyed, so callers skip UI
        // work in both cases.
        if (activity == null || activity.isFinishing())
            return true;

        return activity.isDestroyed();
    }

    /**
     * 通过AAS代理为TextView设置替换后的文本
     */
    public static void setTextWithReplacement(Activity activity, TextView textView, String text) {
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, textView, text);
    }

    /**
     * 向{@link EditText}添加ASCII的过滤器
     */
    public static void addAsciiOnlyFilter(EditText editText) {
        if (editText == null)
            return;

        // setFilters replaces the whole filter array, so any earlier filters, such as a length
        // limit, no longer apply.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            private boolean isNonAscii(String str) {
                try {
                    // Every ASCII char encodes to exactly one UTF-8 byte and every other char to
                    // more, so the byte count differs from the char count only when non-ASCII text
                    // is present. For example, "ab" gives 2 bytes for 2 chars, while "é" gives 2
                    // bytes for 1 char.
                    int bytes = str.getBytes("UTF-8").length;
                    if (bytes != str.length()) {
                        return true;
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger2.logException(e);
                }
                return false;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is rejected when any char in it is non-ASCII, so
                // pasting "abc中" inserts nothing. Returning source keeps the insertion unchanged.
                if (isNonAscii(source.toString())) {
                    return "";
                }
                return source;
            }
        }});
    }

    /**
     * 获取显示宽度(UTF-8多字节字符宽度为2,其他为1)
     *
     * @param charSeq
     * @return
     */
    public static int getDisplayWidth(String charSeq) {
        // Each UTF-16 char counts 1 when it encodes to a single UTF-8 byte and 2 otherwise. For
        // example, "a中" gives 1 + 2 = 3, and null gives 0.
        int valueLength = 0;

        if (charSeq == null)
            return 0;

        int length = charSeq.length();
        for (int i = 0; i < length; ++i) {
            String substr = charSeq.substring(i, i + 1);
            try {
                int sublen = substr.getBytes("UTF-8").length;
                valueLength += sublen > 1 ? 2 : 1;
            } catch (UnsupportedEncodingException e) {
                valueLength += 2;
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        return valueLength;
    }

    /**
     * 密码输入框是否显示
     *
     * @param editText
     * @return ture 代表显示
     */
    public static boolean isPasswordVisible(EditText editText) {
        // Any transformation other than PasswordTransformationMethod, including none at all,
        // counts as visible. A null EditText throws.
        return editText.getTransformationMethod() instanceof PasswordTransformationMethod ? false : true;
    }

    /**
     * 沉浸式隐藏虚拟键和状态栏
     *
     * @param window
     */
    public static void setImmersiveMode(Window window) {
        if (window == null)
            return;

        try {
            View decor = window.getDecorView();
            // The flags replace, not extend, the current ones. They hide both the status and
            // navigation bars, and IMMERSIVE_STICKY lets a swipe show the bars briefly before they
            // hide again.
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } catch (Throwable t) {
            Logger2.logException(t);
        }
    }

    /**
     * 检测View是否真实显示在屏幕上
     *
     * @param view
     * @return true:显示在屏幕上, false:没有显示在屏幕上
     */
    public static boolean isViewVisibleOnScreen(View view) {
        // 判断visibility
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // 判断大小
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }

        // 父不是View时视为显示
        ViewParent parent = view.getParent();
        // The top of the view tree has a parent that is not a View, which ends the recursion.
        if (!(parent instanceof View)) {
            return true;
        }

        // 判断父是否显示
        if (!isViewVisibleOnScreen((View) parent)) {
            return false;
        }

        // 判断自己是否有部分在可见区域
        Rect viewRect = new Rect();
        Rect parentRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        ((View) parent).getGlobalVisibleRect(parentRect);
        // intersect overwrites viewRect and returns whether the view's visible rect overlaps the
        // parent's. Parents are checked recursively first, so any hidden or zero-size ancestor
        // gives false.
        return viewRect.intersect(parentRect);
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Resources resources, int id) {
        // The theme-aware overload exists from API 23; a null theme is passed to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(id, null);
        } else {
            return resources.getColor(id);
        }
    }

    /**
     * 解析颜色，优先使用皮肤换肤颜色
     */
    public static int resolveColor(Context context, int colorId, boolean resetTheme) {
        Integer color = null;
        if (resetTheme) {
            // PluginFacade returns null when it has no skin color for this id, and the code then
            // falls back to the app resource.
            color = PluginFacade.getColor(colorId);
        }
        if (color != null)
            return color;

        return getColorCompat(context.getResources(), colorId);
    }

    /**
     * 判断Activity是否存在保留的刘海屏短边区域
     *
     * @param mContext 一般为Activity
     * @return 是否存在保留的刘海屏短边区域
     */
    public static boolean hasShortEdgeCutout(Context mContext) {
        // Cutout modes do not exist before API 28, so those devices and non-Activity contexts
        // always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        if (mContext instanceof Activity) {
            try {
                Activity activity = (Activity) mContext;
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // This is true only when the window's mode is SHORT_EDGES, which is the mode
                // setShortEdgeCutoutMode writes.
                return params.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        return false;
    }

    /**
     * 解析颜色，颜色字符串有效时使用它，否则使用默认颜色资源
     *
     * @param resources
     * @param color
     * @param defaultColorRes
     * @return
     */
    public static int parseColorOrDefault(Resources resources, String color, int defaultColorRes) {
        try {
            // A null or empty string goes straight to the default. Color.parseColor takes forms
            // such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives 0xFFFF0000, while something
            // like "#12" throws, is logged, and also falls back to the default.
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        }catch (Exception e){
            Logger2.logException(e);
        }

        return getColorCompat(resources, defaultColorRes);
    }

    public static int pxToDp(float px) {
        // This uses the system display metrics, not a Context's. Adding 0.5 before truncating
        // rounds to the nearest value: at density 3, 100 px gives 33.33 + 0.5, which truncates to
        // 33 dp.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 扩大View可触摸范围(又名：扩大图标触摸区域),上下左右四边各增20dp
     *
     * @param v
     * @return
     */
    public static View expandTouchAreaDefault(final View v) {
        // Grows the area by 20 dp on every side and returns the same view, so the call can be
        // chained.
        expandTouchArea(v, 20);
        return v;
    }

    /**
     * 设置ImageView等图片(兼容ImageView及背景)
     *
     * @param imageView
     * @param drawable
     * @param useBackground 是否作为背景使用
     *          true:作为背景
     *          false:作为图片
     */
    public static void setImageOrBackground(ImageView imageView, Drawable drawable, boolean useBackground){
        if (imageView == null || drawable == null){
            return;
        } else if (useBackground) {
            // The resource background is cleared first so the new drawable fully replaces it; the
            // drawable is wrapped in PressedStateDrawable before being set.
            imageView.setBackgroundResource(0);
            imageView.setBackground(new PressedStateDrawable(drawable));
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置背景Bitmap
     */
    public static void setBitmapBackground(Context context, View view, Bitmap bitmap){
        Resources resources = context.getResources();
        // Wrapping the bitmap with the context's Resources lets BitmapDrawable scale it for the
        // screen density.
        view.setBackground(new BitmapDrawable(resources, bitmap));
    }

    /**
     * Shows the bitmap: as the image of an ImageView, as the background of any other view.
     */
    public static void setImageBitmap(Context context, View view, Bitmap bitmap) {
        // An ImageView gets the bitmap as its image; any other view gets it as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            setBitmapBackground(context, view, bitmap);
        }
    }

    /**
     * Shows the resource as setImageBitmap does, fading it in when animated.
     */
    public static void setImageResource(Context context, View view, int resId, boolean animated) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
        // When animated, the whole view fades from alpha 0 to 1 over 200 ms after the new resource
        // is set.
        if (animated) {
            android.view.animation.AlphaAnimation fadeIn = new android.view.animation.AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Drops the background behind an image view's picture.
     */
    public static void clearView(View view) {
        // Only an ImageView's background is removed; its image and every other view are left as
        // they are.
        if (view instanceof ImageView) {
            view.setBackground(null);
        }
    }

    /**
     * 设置背景资源，优先使用皮肤换肤Drawable
     *
     * @param context
     * @param view
     * @param drawableRes
     * @param resetTheme 是否重设皮肤
     */
    public static void setBackgroundResourceOrDrawable(Context context, View view, int drawableRes, boolean resetTheme) {

        Drawable drawable = null;
        if (resetTheme) {
            // A non-null drawable from PluginFacade takes priority; otherwise the view falls back
            // to the drawable resource id.
            drawable = PluginFacade.getDrawable(drawableRes);
        }

        if (drawable != null) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundResource(drawableRes);
        }
    }

    public static void addPressedColorFilter(final View view){
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Drawable background = v.getBackground();
                        if(background != null) {
                            // On press, the background gets a translucent black SRC_ATOP tint
                            // (alpha 0x33, about 20%), which darkens only the pixels it already
                            // draws.
                            background.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Both release and cancel remove the tint, so the darkening does not stay on
                    // after a drag is aborted.
                    case MotionEvent.ACTION_CANCEL:
                        background = v.getBackground();
                        if(background != null) {
                            background.clearColorFilter();
                            v.invalidate();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's normal press and
                // click handling still runs.
                return false;
            }
        });
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        // Uses the decor view's window token with no flags. The activity must be non-null, or this
        // throws.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 软键盘隐藏后回调
     * @see InputMethodManager#hideSoftInputFromWindow(android.os.IBinder, int, ResultReceiver)
     */
    public interface HideCallback{
        /**
         * Runs on the main thread once the input method reports its hide result, whatever the
         * result code is.
         */
        void onResult();
    }

    /**
     * 隐藏软键盘并回调
     * @param activity
     * @param hideCallback 隐藏回调
     * @return hideSoftInputFromWindow的结果，activity或输入法服务为空、发生异常时返回false
     */
    public static boolean hideSoftInputWithCallback(Activity activity, HideCallback hideCallback) {
        if (activity == null)
            return false;

        // The callback is held strongly until the IME result arrives, so it runs even when the
        // caller keeps no reference to it.
        final HideCallback target = hideCallback;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return false;

        try {
            // Returns the input method manager's answer to the hide request; the callback comes
            // later, through a ResultReceiver bound to the main looper.
            return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0
                    , new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            HideCallback callback = target;
                            if (callback != null)
                                callback.onResult();
                        }
                    }
            );
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // Reached only after an exception, which is logged.
        return false;
    }

    public static boolean isFoldStateChanged(Configuration oldConfig, Configuration newConfig){
        if(oldConfig != null && newConfig != null){
            // Despite its name, the value is the ratio of the new window area to the old one,
            // measured in width × height dp. If the old area is 0, the ratio becomes Infinity or
            // NaN, and both tests below give false.
            double windowScreenWidthDividingHeightRate = (double)(newConfig.screenWidthDp * newConfig.screenHeightDp)/(double)(oldConfig.screenWidthDp * oldConfig.screenHeightDp);
            Logger2.d("isFoldStateChanged: rate: " + windowScreenWidthDividingHeightRate
                    + " " + oldConfig.screenWidthDp + " " + oldConfig.screenHeightDp + " -> "
                    + newConfig.screenWidthDp + " " + newConfig.screenHeightDp);
            // A change counts as a fold change when the area roughly doubles or halves: the ratio
            // is between 1.4 and 2.6, or its inverse is. For example, 400×800 dp becoming 800×800
            // gives 2.0, which is true, while a plain rotation from 400×800 to 800×400 gives 1.0,
            // which is false.
            boolean isWindowLargeChanged = Math.abs(windowScreenWidthDividingHeightRate - 2.0) < 0.6;
            boolean isWindowSmallChanged = Math.abs(1.0/windowScreenWidthDividingHeightRate - 2.0) < 0.6;
            return isWindowLargeChanged || isWindowSmallChanged;
        }else{
            return false;
        }
    }

    /**
     * 屏幕方向是否与给定的横竖屏状态不一致
     *
     * @param isLandscape 是否为横屏
     * @param newConfig   配置
     * @return 如果newConfig为空则返回false，否则orientation改变则返回true，不改变则返回false
     */
    public static boolean isOrientationChanged(boolean isLandscape, Configuration newConfig) {
        if (newConfig == null) {
            return false;
        }

        // The result is true when the stored landscape flag and the new configuration's
        // orientation disagree.
        return isLandscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 安全的启动Activity
     *
     * @param context
     * @param intent
     * @param enableNoActivityCheck 为true时先检查是否有可处理该Intent的Activity，没有则返回false
     * @return 是否成功启动
     */
    public static boolean startActivitySafely(Context context, Intent intent, boolean enableNoActivityCheck) {
        if (context == null || intent == null)
            return false;

        // 检查是否有可以匹配的Activity
        if (enableNoActivityCheck && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }

        try {
            // The activity is started through HookManager rather than Context directly. Any
            // exception it throws is logged and turns into false.
            HookManager.startActivity(context,intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return false;
    }

    public static boolean openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            // Same as openUrlInBrowser but without NEW_TASK, so the target opens in the caller's
            // task.
            return startActivitySafely(activity, intent, true);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return false;
    }

    public static void togglePasswordVisibility(EditText passwordEditText, boolean showPassword, View hidePasswordView, View showPasswordView) {
        if (showPassword) {
            // HideReturnsTransformationMethod shows the password as plain text. The hide icon is
            // shown while the text is visible, and the show icon while it is masked.
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.getText().toString().length());
            hidePasswordView.setVisibility(View.VISIBLE);
            showPasswordView.setVisibility(View.GONE);
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            hidePasswordView.setVisibility(View.GONE);
            showPasswordView.setVisibility(View.VISIBLE);
        }

        int cursorPosition = 0;
        String s = passwordEditText.getText().toString();
        // After the transformation changes, the cursor is moved to the end of any non-empty text;
        // empty text is left alone.
        if (!TextUtils.isEmpty(s)) {
            cursorPosition = s.length();
        }
        if (cursorPosition > 0) {
            passwordEditText.setSelection(cursorPosition);
        }
    }

    /**
     * 获取系统状态栏的高度
     * 如果获取失败,就返回{@code defaultHeight}
     *
     * @param context
     * @param defaultHeight
     * @return
     */
    public static int getStatusBarHeightOr(Context context, int defaultHeight) {
        int height = defaultHeight;
        try {
            Resources resources = context.getResources();
            // The framework's status_bar_height dimen is looked up by name. An id of 0 means it
            // was not found, and any error is silently ignored, so defaultHeight is kept in both
            // cases.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {

        }
        return height;
    }

    /**
     * 如果是ViewStub则膨胀并返回膨胀后的View,否则原样返回
     *
     * @param activity
     * @param view
     * @return
     */
    public static View inflateViewStub(Activity activity, View view) {
        View result = view;
        if (view instanceof ViewStub) {
            ViewStub stub = (ViewStub) view;
            // The stub uses the activity's inflater, so the inflated layout gets the activity's
            // theme. A stub can inflate only once and is replaced in its parent, so callers must
            // keep the returned view.
            stub.setLayoutInflater(activity.getLayoutInflater());
            result = stub.inflate();
        }
        return result;
    }

    public static void hideActionBar(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            ActionBar actionBar = ((Activity) context).getActionBar();
            // getActionBar returns null when the window's theme has no action bar; failures are
            // only logged.
            if (actionBar != null)
                actionBar.hide();
        } catch (Exception e) {
            Logger2.d("setNavigationBar: " + e);
        }
    }

    public static boolean isTouchOutsideEditText(Activity activity, MotionEvent event) {
        // Only a press-down counts, and only while an EditText holds focus; every other case
        // returns false.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = activity.getCurrentFocus();
            if (view instanceof EditText) {
                int[] mLocation = {0, 0};
                view.getLocationInWindow(mLocation);

                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float x = event.getX();
                float y = event.getY();

                int left = mLocation[0];
                // Each edge of the focused field is pushed out by 100 px unless that edge lies
                // within 150 px of the screen border. For example, a 400×100 field at (200,300) on
                // a 1080×1920 screen gives the box 100–700 by 200–500, so a touch at (650,450)
                // stays inside and gives false, while one at (50,450) gives true.
                if (!(mLocation[0] < 150f)) {
                    left = left - 100;
                }
                int top = mLocation[1];
                if (!(mLocation[1] < 150f)) {
                    top = top - 100;
                }

                int right = mLocation[0] + view.getWidth();
                if (dm.widthPixels - right > 150f) {
                    right = right + 100;
                }
                int bottom = mLocation[1] + view.getHeight();
                if (dm.heightPixels - bottom > 150f) {
                    bottom = bottom + 100;
                }

                // The event's x and y are compared with window coordinates from
                // getLocationInWindow.
                return x < left || x > right || y < top || y > bottom;
            }
        }
        return false;
    }

    /**
     * 判断触摸事件坐标点是否在某个view区域内
     *
     * @param v     The view
     * @param event The motion event
     * @return True if the given view contains x and y otherwise false
     */
    public static boolean isTouchInsideView(
            View v, MotionEvent event) {

        int[] l = new int[2];
        // Both the view bounds and the raw event coordinates are in screen space, so the test
        // holds whatever view received the event. The edges count as inside.
        v.getLocationOnScreen(l);

        int x = l[0];
        int y = l[1];
        int w = v.getWidth();
        int h = v.getHeight();

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        return !(rawX < x || rawX > x + w || rawY < y || rawY > y + h);
    }

    /**
     * 设置水平margin(根据横竖屏选取合适的dimen资源)
     *
     * @param context Activity
     * @param view
     * @param landscapeMarginRes 横屏时使用的dimen资源
     * @param portraitMarginRes  竖屏时使用的dimen资源
     */
    public static void setHorizontalMargin(Context context, View view, int landscapeMarginRes, int portraitMarginRes){
        if(context == null || view == null){
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams))
            return;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lp;
        Resources res = context.getResources();
        // The margin resource is chosen from the landscape config bool, and the same pixel size is
        // written to both the start and end margins. Views whose layout params do not support
        // margins are left unchanged.
        int margin = isLandscape(context)?landscapeMarginRes : portraitMarginRes;
        int horizontalMargin = res.getDimensionPixelSize(margin);
        layoutParams.setMarginStart(horizontalMargin);
        layoutParams.setMarginEnd(horizontalMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 将dp值转换成pixel值(像素值)
     *
     * @param dp
     */
    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // At density 2.75, 16 dp gives 44 + 0.5 = 44.5, which truncates to 44 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 扩大View可触摸范围(又名：扩大图标触摸区域)
     *
     * @param view
     * @param dp
     * @return
     */
    public static View expandTouchArea(final View view, int dp) {
        // The same dp value becomes a pixel amount for all four edges.
        int pixel = dpToPx(dp);

        expandTouchAreaEdges(view, pixel, pixel, pixel, pixel);

        return view;
    }


    /**
     * 扩大View可触摸范围(又名：扩大图标触摸区域)
     *
     * @param top    像素值
     * @param bottom 像素值
     * @param left   像素值
     * @param right  像素值
     */
    public static void expandTouchAreaEdges(final View view, final int top, final int bottom, final int left, final int right) {
        // The view must already have a parent; otherwise nothing is expanded.
        if (view == null || view.getParent() == null)
            return;

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                // The work is posted to the parent so that it runs after layout, when getHitRect
                // returns real bounds. The view is also enabled, because TouchDelegate forwards
                // touches to it.
                view.setEnabled(true);
                view.getHitRect(r);
                r.top = r.top - top;
                r.bottom = r.bottom + bottom;
                r.left = r.left - left;
                r.right = r.right + right;
                TouchDelegate delegate = new TouchDelegate(r, view);
                // A parent holds only one TouchDelegate, so expanding a sibling later replaces
                // this one. After the delegate is set, the view is tagged with "1" under that key.
                if ((view.getParent()) instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(delegate);
                    view.setTag(0xffff1235, "1");
                }
            }
        });
    }

    /**
     * Lets an EditText's IME action button trigger the same click handler as a submit button.
     */
    public static class ActionClickListener implements TextView.OnEditorActionListener {
        View.OnClickListener l;

        public ActionClickListener(View.OnClickListener l) {
            this.l = l;
        }

        /**
         * Calls the wrapped click listener directly, for callers that want to trigger it outside
         * an IME action.
         */
        public void notifyClick(TextView v) {
            if (l != null) {
                l.onClick(v);
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Done, Send, Go and Next all count as a click. Returning true consumes the action, so
            // the IME's default behavior, such as moving focus on Next, does not run.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (l != null) {
                    l.onClick(textView);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 两次点击间隔不足1秒时忽略点击，所在Activity正在结束时也忽略点击，
     * 有效点击转发到{@link SingleClickListener#onSingleClick}处理
     */
    public static abstract class SingleClickListener implements View.OnClickListener {

        /**
         * The time is kept per listener instance and is updated only on accepted clicks, so
         * ignored clicks do not extend the window.
         */
        private long lastClickTime = 0;

        private boolean isActivityFinishing(View view) {
            if (view == null) {
                return true;
            }
            Context context = view.getContext();
            return context instanceof Activity && ((Activity) context).isFinishing();
        }

        @Override
        public void onClick(View v) {
            // skip if the api is unavailable
            if (!ServiceLocator.getInstance().isApiAvailable())
                return;

            // Clicks less than 1000 ms after the last accepted one are dropped. Accepted at 5000
            // ms, a click at 5600 ms is ignored, while one at 6000 ms passes, because the gap of
            // 1000 is not below 1000.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            // A view that is null, or whose Context is a finishing Activity, gets no callback and
            // does not reset the timer.
            if (isActivityFinishing(v)) {
                Logger2.d("invalid click, it's finishing");
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            onSingleClick(v);
        }

        /**
         * 处理有效的点击事件
         *
         * @param v 点击事件作用的view
         */
        protected abstract void onSingleClick(View v);
    }

    /**
     * Fires onTriggered at most once per start. If shouldDelay is false, it fires at once.
     * Otherwise the state stays PENDING until markPending or the 500 ms timer moves it to DELAYED,
     * and the next tryFire or setReady(true) then fires it. For example, tryFire at 200 ms does
     * nothing, but tryFire at 800 ms fires, and later calls do nothing.
     */
    public static abstract class DelayedCallback {
        private int state = STATE_INIT;

        private void fireIfPending() {
            boolean pending = false;
            // The lock is on the class, so it is shared by every instance. onTriggered is called
            // outside it, after the state has already become FIRED, so a second caller cannot fire
            // twice.
            synchronized (DelayedCallback.class) {
                if (STATE_DELAYED == state) {
                    state = STATE_FIRED;
                    pending = true;
                }
            }
            if (pending) {
                onTriggered();
            }
        }

        public void tryFire() {
            fireIfPending();
        }

        public void cancelPending() {
            // Despite its name, this does not cancel anything. It moves PENDING straight to
            // DELAYED, so the next tryFire fires without waiting for the 500 ms timer.
            markPending();
        }

        public void setReady(boolean ready) {
            if (ready) {
                fireIfPending();
            } else {
                // Passing false has the same effect as cancelPending, while true tries to fire.
                markPending();
            }
        }

        private void markPending() {
            synchronized (DelayedCallback.class) {
                if (STATE_PENDING == state) {
                    state = STATE_DELAYED;
                }
            }
        }

        public void start(Object arg) {
            // Each start resets the state, even from FIRED, so one instance can be reused; neither
            // this write nor the timer's write takes the class lock.
            state = STATE_PENDING;
            if (shouldDelay(arg)) {
                // new Handler() binds to the calling thread's Looper, so start must be called on a
                // thread that has one, usually the main thread.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (STATE_PENDING == state) {
                                    state = STATE_DELAYED;
                                }
                            }
                        }, 500);
            } else {
                state = STATE_FIRED;
                onTriggered();
            }
        }

        public abstract boolean shouldDelay(Object arg);

        public abstract void onTriggered();

        /**
         * INIT is the state before the first start; FIRED means onTriggered has already run for
         * the current start.
         */
        private static final int STATE_INIT = 0;
        private static final int STATE_PENDING = 1;
        private static final int STATE_DELAYED = 2;
        private static final int STATE_FIRED = 3;
    }
}
