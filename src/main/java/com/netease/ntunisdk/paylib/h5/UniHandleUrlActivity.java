/*
 * Opens a payment URL from the launching Intent by one of three routes: the Alipay PayTask
 * interceptor, an external app launched through a non-http scheme, or an in-page WebView that gets
 * the local JS bridge injected. onCreate reads the Intent extras and the optional "methodParams"
 * JSON, then tries intercept on the start URL before any WebViewClient is set. Every successful
 * hand-off goes through onExternalAppLaunched, which sets hasLaunchedExternalApp and, when the
 * middle page is hidden, arms a delayed finish. onWindowFocusChanged finishes sooner when the user
 * comes back. Pages close the Activity by calling postMsgToNative on the "AndroidJSBridge" object.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.util.ConfigUtil;
import com.netease.ntunisdk.unifix.view.ImmersiveUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UniHandleUrlActivity extends Activity {
    private static final String TAG = UniHandleUrlActivity.class.getSimpleName();
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    /**
     * Cached bridge script; it is loaded once in onCreate and reloaded in the page callbacks while
     * it is still null, because getJS returns null on any read failure.
     */
    private String localJS;
    /**
     * Used only when the middle page is hidden, to skip the first focus gain, which comes from the
     * window's own start and not from a return from another app.
     */
    private boolean isFirst = true;
    //支付的时候使用webview 加载支付拦截url
    private WebView webView = null;
    /**
     * Filled only by loadUrlWithJSParams; when it stays empty, the start URL is loaded without
     * extra headers.
     */
    private Map<String, String> headers = new HashMap<>();
    //webview背景是否透明
    private boolean isWebviewTransparent = true;
    //当被外部APP拉起并返回时，是否显示中间页面weview
    private boolean isShowMiddlePage = true;

    /**
     * 标记是否曾经拉起过外部APP。
     * 用于区分"初始加载导致的首次失焦"和"拉起支付APP后返回的失焦"。
     */
    private boolean hasLaunchedExternalApp = false;

    /**
     * 超时关闭机制：当拉起外部APP后，在指定时间后自动关闭本Activity。
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to 3000 ms and is replaced only by a positive "finishTimeout" in the JSON params.
     */
    private long finishTimeoutMs = 3000L;
    /**
     * Posted by onExternalAppLaunched and removed on focus return and in onDestroy; the
     * isFinishing check avoids a second finish when another path already closed the Activity.
     */
    private final Runnable timeoutFinishRunnable = new Runnable() {
        @Override
        public void run() {
            LogHelper.w(TAG, "Timeout reached after external app launch, force finishing activity");
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置沉浸式栏
        ImmersiveUtil2.applyImmersive(this, getWindow());

        // 从 Intent 中获取参数
        Intent intent = getIntent();
        String jsParam = null;
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
            isWebviewTransparent = intent.getBooleanExtra("isWebviewTransparent", true);
            isShowMiddlePage = intent.getBooleanExtra("isShowMiddlePage", true);
            // jsParam is parsed below before the WebView exists, so its isWebviewTransparent and
            // isShowMiddlePage values override the extras read here, and its headers are ready
            // before the first loadUrl.
            jsParam = intent.getStringExtra("methodParams");
        }

        // 校验url是否为null
        if(TextUtils.isEmpty(url)){
            // finish() only schedules the close and onCreate keeps running; the empty URL then
            // makes intercept return false and the final loadUrl is skipped.
            finish();
        }

        // 解析JavaScript参数
        loadUrlWithJSParams(jsParam);

        // 设置视图
        setContentView(R.layout.pay_lib_activity_uni_handle_url);

        // 隐藏导航栏
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        FrameLayout mainWebView = findViewById(R.id.main);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        //默认支持背景透明
        int defaultAlpha = isWebviewTransparent ? 0 : 1;
        // Worked example: when transparent, "#000000,0" gives alpha 0 and the colour 0x00000000;
        // otherwise "#000000,1" gives alpha 255 and opaque black 0xFF000000. This call must come
        // after the WebView is created, because setBackgroundColor returns early while webView is
        // null.
        String defaultColor = "#000000,"+defaultAlpha;
        setBackgroundColor(defaultColor);
        //设置WebView的属性，此处可以自己进行设定
        WebSettings webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //注册一个JS调用Android的方法，第一个参数是用于JavaScript调用的对象，第二个参数是一个名字，相当于JS对象的名字
        webView.addJavascriptInterface(this, "AndroidJSBridge");
        localJS = getJS(this, NTWKJSBridgeJS);

        // The start URL is tried before any client is set or the view is attached; on success
        // onCreate returns here, so the WebView is never added and getParent() stays null, which
        // the catch branch in intercept checks.
        boolean isSuccess = intercept(url);
        //拦截成功，不需要继续加载webview
        if (isSuccess) {
            return;
        }

        //打开H5页面
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.d(TAG, "shouldOverrideUrlLoading url:" + url);
                // Each navigation inside the page takes the same route as the start URL, and
                // returning true stops the WebView from loading a URL that was already handed off.
                if(intercept(url)) {
                    // 已由支付拦截或外部应用处理
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //加载网页后，本地注入JS
                //获取本地JS
                if (localJS == null) {
                    localJS = getJS(UniHandleUrlActivity.this, NTWKJSBridgeJS);
                }
                if (!TextUtils.isEmpty(localJS)) {
                    LogHelper.i(TAG, "onPageStarted getJS success");
                }
                // The bridge is injected as soon as a page starts; onPageFinished injects it again
                // only if the page does not yet expose postMsgToNative as a function.
                webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogHelper.i(TAG, "onPageStarted onReceiveValue finish: " + value);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //获取本地JS
                if (localJS == null) {
                    localJS = getJS(UniHandleUrlActivity.this, NTWKJSBridgeJS);
                }
                webView.evaluateJavascript("typeof(window.postMsgToNative)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogHelper.i(TAG, "typeof(window.postMsgToNative) " + value);
                        // evaluateJavascript returns its result JSON-encoded, so a typeof of
                        // "function" comes back with the quotes included.
                        if (!"\"function\"".equals(value)) {
                            if (!TextUtils.isEmpty(localJS)) {
                                LogHelper.i(TAG, "onPageFinished getJS success");
                            }
                            webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    LogHelper.i(TAG, "onPageFinished onReceiveValue second: " + value);
                                }
                            });
                        }
                    }
                });
            }
        });

        if(isWebviewTransparent){
            mainWebView.addView(webView);
        } else {
            mainWebView.addView(webView, layoutParams);
        }

        if(!TextUtils.isEmpty(url)) {
            //加载url
            if (headers.isEmpty()) {
                // The headers map is non-empty only when the JSON params carried a "headers"
                // object.
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }
        }
    }

    /**
     * 拉起外部APP后调用：
     * - 标记hasLaunchedExternalApp为true
     * - 不显示中间页时启动超时倒计时，到时关闭该Activity
     */
    private void onExternalAppLaunched() {
        hasLaunchedExternalApp = true;
        LogHelper.d(TAG, "onExternalAppLaunched: marked hasLaunchedExternalApp=true, isShowMiddlePage=" + isShowMiddlePage);
        // 先取消之前的timeout（如果有），防止重复拉起时定时器重叠
        timeoutHandler.removeCallbacks(timeoutFinishRunnable);
        // With the middle page shown, no timer is armed and onWindowFocusChanged ignores focus, so
        // closing is left to the page bridge or the back key.
        if (!isShowMiddlePage) {
            // 只有不显示中间页时，才需要主动finish
            LogHelper.d(TAG, "onExternalAppLaunched: starting timeout=" + finishTimeoutMs + "ms");
            timeoutHandler.postDelayed(timeoutFinishRunnable, finishTimeoutMs);
        }
    }

    /**
     * Returns true when the URL was handled outside the WebView. The PayTask interceptor is tried
     * first, then the wx prefix, the qq prefix and finally any URL not starting with "http" (which
     * covers https). An empty URL returns false, so the caller loads it normally.
     */
    private boolean intercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        PayTask task = new PayTask(this);
        // The callback's returnUrl is loaded through runOnUiThread because WebView methods must
        // run on the UI thread.
        boolean isIntercepted = task.payInterceptorWithUrl(url, false, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {
                final String url = result.getReturnUrl();
                final String code = result.getResultCode();
                LogHelper.d(TAG, "onPayResult, returnUrl=" + url + ", resultCode=" + code);
                if(!TextUtils.isEmpty(url)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
        if (isIntercepted) {
            onExternalAppLaunched();
        } else {
            // 根据scheme拉起对应的三方应用
            char[] wxChars = new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'};
            char[] qqChars = new char[]{'m', 'q', 'q', 'a', 'p', 'i', ':', '/', '/'};
            String wxSchema = String.valueOf(wxChars);
            String qqSchema = String.valueOf(qqChars);
            // The schemes are compared by prefix only, and the text that follows is passed
            // unchanged to the VIEW intent.
            if (url.startsWith(wxSchema)) {
                boolean wxinstall = ConfigUtil.isWxInstall(this);
                //查看是否安装了微信,没有安装提示
                if (wxinstall) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    onExternalAppLaunched();
                    return true;
                } else {
                    //没有安装给出提示，并直接把当前界面finish掉
                    String tip = getResources().getString(R.string.ng_wv_wechat_not_installed);
                    if(!TextUtils.isEmpty(tip)){
                        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                    }
                    // After this finish the method falls through and returns isIntercepted, which
                    // is false on this path.
                    finish();
                }
            } else if (url.startsWith(qqSchema)) {
                boolean qqinstall = ConfigUtil.isQQInstall(this);
                //查看是否安装了QQ,没有安装提示
                if (qqinstall) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    onExternalAppLaunched();
                    return true;
                } else {
                    //没有安装给出提示，并直接把当前界面finish掉
                    String tip = getResources().getString(R.string.ng_wv_qq_not_installed);
                    if(!TextUtils.isEmpty(tip)){
                        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            } else if (!url.startsWith("http")) {
                //尝试调用其它第三方应用，例如支付宝
                try{
                    // BROWSABLE, together with the cleared component and selector, leaves the
                    // system to pick the target by scheme and category, and NEW_TASK starts it in
                    // its own task.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    onExternalAppLaunched();
                }catch (Exception e){
                    LogHelper.d(TAG, "startActivity failed with url=" + url);
                    // A shown middle page stays for the user; else nothing is left to show.
                    if (!isShowMiddlePage || webView.getParent() == null) {
                        finish();
                    }
                }
                return true;
            }
        }
        return isIntercepted;
    }

    /**
     * 供JavaScript调用的Native端方法，用来接收JS调用的Native方法，
     * 判断方法名字是closeWebView直接关闭web页面
     *
     * @param json 所有JS调用Native都走该方法
     */
    @JavascriptInterface
    public void postMsgToNative(String json) {
        // Expects {"methodId": ..., "reqData": {...}}. Only a case-insensitive "closeWebView"
        // acts, and reqData is only logged. Malformed JSON is caught and logged, and the page
        // stays open. Android calls JavascriptInterface methods on a WebView background thread,
        // not the UI thread.
        LogHelper.d(TAG, "postMsgToNative, json=" + json);
        try {
            JSONObject jsonObjData = new JSONObject(json);
            String methodId = jsonObjData.optString("methodId");
            JSONObject reqData = jsonObjData.optJSONObject("reqData");

            //H5 关闭webview 能力
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                if (reqData != null) {
                    LogHelper.e(TAG, "postMsgToNative closeWebView reqData=" + reqData);
                } else {
                    LogHelper.e(TAG, "postMsgToNative closeWebView reqData is null");
                }
                finish();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "postMsgToNative closeWebView JSONException: " + e.getMessage());
        }
    }

    /**
     * Returns the script text or null. A bare file name is resolved against the process working
     * directory; when no such file exists, the app assets are read instead.
     */
    private String getJS(Context mContext, String fileName) {
        LogHelper.d(TAG, "getJS, fileName=" + fileName);
        //将*.js文件中的全部代码读取出来，存到一个String 里面
        String result = null;
        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // 先从本地读取
            File file = new File(fileName);
            if (file.exists()) {
                in = new FileInputStream(fileName);
            } else {
                in = mContext.getAssets().open(fileName);
            }
            outputStream = new ByteArrayOutputStream();
            // Reads in 2 KB chunks until read returns -1; toString decodes with the platform
            // default charset. Both streams are closed in finally whether or not the read
            // succeeded.
            byte[] buffer = new byte[2 * 1024];
            int currentByte;
            while ((currentByte = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, currentByte);
            }
            result = outputStream.toString();
        } catch (Exception ex) {
            LogHelper.d(TAG, "getJS catch IOException: " + ex.getMessage());
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                LogHelper.d(TAG, "getJS outputStream.close() finally IOException: " + e.getMessage());
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                LogHelper.d(TAG, "getJS inputStream.close() finally IOException: " + e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.d(TAG, "onDestroy");
        // 清理Handler引用，防止Activity泄漏
        timeoutHandler.removeCallbacks(timeoutFinishRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied on every focus change, not only at creation.
        ImmersiveUtil2.applyImmersive(this, getWindow());
        LogHelper.d(TAG, "onWindowFocusChanged: hasFocus=" + hasFocus
                + ", isFirst=" + isFirst
                + ", hasLaunchedExternalApp=" + hasLaunchedExternalApp
                + ", finishTimeoutMs=" + finishTimeoutMs);
        // Sequence when the middle page is hidden: the first focus gain only clears isFirst; an
        // external app then takes focus; when the user comes back, focus returns with
        // hasLaunchedExternalApp set, the pending timeout is cancelled and the Activity finishes
        // before finishTimeoutMs runs out.
        if (!isShowMiddlePage && hasFocus) {
            // 始终跳过首次焦点（初始加载时的窗口聚焦）
            if (isFirst) {
                isFirst = false;
                return;
            }
            // 只有曾经拉起过外部APP（用户从外部应用返回）时才关闭自身
            if (hasLaunchedExternalApp) {
                LogHelper.d(TAG, "onWindowFocusChanged: fallback finish triggered");
                timeoutHandler.removeCallbacks(timeoutFinishRunnable);
                finish();
            }
        }
    }

    public void setScreenOrientation(int orientation) {
        LogHelper.d(TAG, "setScreenOrientation: " + orientation);
        // Runs on the UI thread, so it may be called from any thread. Codes 1 to 7 map to fixed
        // orientations, for example 2 to landscape and 4 to sensor; any other code is logged and
        // ignored.
        runOnUiThread(() -> {
            try {
                int screenOrientation;
                switch (orientation) {
                    case 1:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case 2:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case 3:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case 4:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        break;
                    case 5:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        break;
                    case 6:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case 7:
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        break;
                    default:
                        LogHelper.w(TAG, "Unknown orientation: " + orientation);
                        return;
                }
                setRequestedOrientation(screenOrientation);
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to set orientation: " + orientation, e);
            }
        });
    }


    /**
     * 解析JS调用原生Native的参数
     *
     * @param paramsJson 封装的JSON字符串参数
     */
    public void loadUrlWithJSParams(String paramsJson) {
        // Expected keys are "url", "orientation", "isWebviewTransparent", "isShowMiddlePage",
        // "finishTimeout" and "headers". Empty input or invalid JSON leaves every field unchanged.
        if (TextUtils.isEmpty(paramsJson)) {
            LogHelper.e(TAG, "loadUrlWithJSParams: paramsJson is empty");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String url = jsonObject.optString("url");
            // -2 means the orientation is left as it is; any other value goes to
            // setScreenOrientation.
            int orientation = jsonObject.optInt("orientation", -2);//-2,不设置横竖屏

            // 校验URL是否为空
            if (TextUtils.isEmpty(url)) {
                LogHelper.e(TAG, "loadUrlWithJSParams: url is empty");
                return;
            }
            // 设置方向
            if(orientation != -2) {
                setScreenOrientation(orientation);
            }

            // 设置 webView背景是否透明
            if (jsonObject.has("isWebviewTransparent")) {
                isWebviewTransparent = jsonObject.optBoolean("isWebviewTransparent", true);
            }

            // 设置 是否显示中间页面weview
            if (jsonObject.has("isShowMiddlePage")) {
                isShowMiddlePage = jsonObject.optBoolean("isShowMiddlePage", true);
            }

            // 拉起外部APP后，Activity的最大存活超时时间（毫秒）
            if (jsonObject.has("finishTimeout")) {
                // Example: 5000 sets a 5000 ms timeout, while 0, a negative value or a non-number
                // keeps the current value of 3000 ms.
                long timeout = jsonObject.optLong("finishTimeout", finishTimeoutMs);
                if (timeout > 0) {
                    finishTimeoutMs = timeout;
                    LogHelper.d(TAG, "loadUrlWithJSParams: finishTimeout overridden to " + finishTimeoutMs + "ms");
                }
            }

            // 解析headers
            JSONObject headersObject = jsonObject.optJSONObject("headers");
            if (headersObject != null) {
                Iterator<String> keys = headersObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        // optString turns non-string values into their text form. The map is never
                        // cleared, so a repeated key replaces the earlier value.
                        String value = headersObject.optString(key);
                        headers.put(key, value);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "loadUrlWithJSParams: Error parsing header " + key, e);
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrlWithJSParams: Error parsing JSON params", e);
        }
    }


    @Override
    public void onBackPressed() {
        // When the middle page is hidden, back always leaves the Activity, even if the WebView has
        // history.
        if (isShowMiddlePage && webView != null && webView.canGoBack()) {
            webView.goBack();  // 返回上一页
        } else {
            super.onBackPressed();  // 默认行为，退出 Activity
        }
    }

    /**
     * 动态设置webview的背景颜色和透明度。
     *
     * @param params 格式为 "#colorHex,alpha"，例如 "#ffffff,0.5"。
     */
    public void setBackgroundColor(String params) {
        if (webView == null || params == null) {
            return; // 防止空指针异常
        }

        try {
            // 分割参数
            String[] parts = params.split(",");
            // Only the first two comma-separated parts are used; a missing alpha defaults to 1.0,
            // and an unparsable alpha is logged and left at 1.0.
            String colorHex = parts[0]; // 颜色值
            float alpha = 1.0f; // 默认透明度

            // 如果提供了透明度，解析第二部分
            if (parts.length > 1) {
                try {
                    alpha = Float.parseFloat(parts[1]);
                } catch (NumberFormatException e) {
                    LogHelper.e(TAG, "Invalid alpha value: " + parts[1]);
                }
            }

            // 转换颜色值为带透明度的 ARGB 格式
            int color = Color.parseColor(colorHex); // 解析颜色
            // Example: "#ffffff,0.5" gives (int)127.5 = 127, that is 0x7F, and the result
            // 0x7FFFFFFF. The mask drops any alpha that parseColor read from an eight-digit hex
            // value, so only the second part sets the alpha. An invalid colour string is caught
            // below and leaves the background unchanged.
            int alphaValue = (int) (alpha * 255); // 转换透明度为 0-255 的范围
            color = alphaValue << 24 | (color & 0x00FFFFFF); // 将透明度和颜色值合并

            // 设置 webView 背景颜色
            webView.setBackgroundColor(color);

        } catch (Exception e) {
            LogHelper.e(TAG, "Error setting background color: " + params, e);
        }
    }

}
