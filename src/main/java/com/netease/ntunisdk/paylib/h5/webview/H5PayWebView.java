/*
 * Manages one H5 payment WebView at a time, held in webViewImpl and either shown or preloaded.
 * openWebView and preloadWebView both destroy any existing view, build a new impl, hand it the
 * user agent fragments queued by appendUserAgent, and apply the config. openWebView attaches the
 * view full size to the activity's content view and loads the URL. preloadWebView loads a view
 * that is never attached and arms a main-thread timeout. Whichever of page finish or timeout runs
 * first reports the result, sets the DataManager preloaded flag, and destroys the view. The
 * remaining public methods forward to the impl when one exists and do nothing otherwise.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.DataManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * H5支付WebView主类
 * 提供打开、预加载、控制WebView等功能
 */
public class H5PayWebView {

    private static final String TAG = "H5PayWebView";

    /**
     * The single live impl, replaced by every open or preload and null after a preload ends or
     * after onDestroy.
     */
    private H5PayWebViewImpl webViewImpl;

    /**
     * Set by onCreate and overwritten by openWebView; onDestroy checks it only for null before
     * detaching the view.
     */
    private Activity activity;

    /**
     * Set only by openWebView, since preloading installs its own internal callback, so
     * controlWebView notifies the last opened page's callback.
     */
    private WebViewCallback webViewCallback;
    /**
     * Read only when an impl is constructed, so a change affects the next open or preload, not the
     * current view.
     */
    private boolean isDebugMode = false;

    // 预加载相关变量
    private Handler preloadTimeoutHandler;
    /**
     * A null value means no timeout is pending; cancelPreloadTimeout clears it after removing it
     * from the handler.
     */
    private Runnable preloadTimeoutRunnable;

    // 用于存储后续要设置的User Agent
    private StringBuffer currentUserAgent = new StringBuffer();

    /**
     * Only logs; the activity arrives later through onCreate or openWebView.
     */
    public H5PayWebView() {
        LogHelper.d(TAG, "Created new H5PayWebView instance");
    }

    /**
     * 设置是否启用调试模式
     * 
     * @param debug true表示启用调试
     */
    public void setDebugMode(boolean debug) {
        this.isDebugMode = debug;
    }

    /**
     * 获取WebView回调处理器
     * 
     * @return WebView回调处理器实例
     */
    public WebViewCallback getWebViewCallback() {
        // Returns the callback from the last openWebView, which is null before any open and after
        // onDestroy.
        return webViewCallback;
    }

    /**
     * 初始化WebView
     * 
     * @param activity 当前Activity
     * @param savedInstanceState 保存的实例状态
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stores the activity and restores the user agent buffer; no WebView is created until openWebView.
        this.activity = activity;
        // The buffer is null only after onDestroy, which clears it.
        if (currentUserAgent == null) {
            currentUserAgent = new StringBuffer();
        }
        LogHelper.d(TAG, "onCreate: initialized with activity");
    }

    /**
     * 打开WebView加载URL
     * 
     * @param activity 当前Activity
     * @param url 要加载的URL
     * @param config WebView配置
     * @param callback 回调接口
     */
    public void openWebView(Activity activity, String url, WebViewConfig config, WebViewCallback callback) {
        // Returning here leaves any existing view and any pending preload timeout untouched.
        if (activity == null || activity.isFinishing()) {
            LogHelper.e(TAG, "Cannot open WebView: activity is null or finishing");
            return;
        }

        this.activity = activity;

        // 如果WebView已存在，先移除
        cancelPreloadTimeout();
        // The timeout is cancelled first because a pending preload timeout calls
        // destroyPreloadWebView, which would otherwise destroy the view created below.
        if (webViewImpl != null) {
            if (webViewImpl.getWebView() != null && webViewImpl.getWebView().getParent() != null) {
                ((ViewGroup) webViewImpl.getWebView().getParent()).removeView(webViewImpl.getWebView());
            }
            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        // 创建新的WebView
        webViewImpl = new H5PayWebViewImpl(activity, isDebugMode);
        // Stored here as well as in the impl, because controlWebView notifies the stored copy.
        this.webViewCallback = callback;
        webViewImpl.setCallback(callback);

        // 设置已存储的User Agent
        if (currentUserAgent.length() > 0) {
            // Queued fragments are used once; for example,
            // appendUserAgent("A").appendUserAgent("B") passes "A B " here, and the buffer is then
            // emptied for the next view.
            webViewImpl.appendUserAgent(currentUserAgent.toString());
            currentUserAgent = new StringBuffer();
        }

        // 配置WebView
        applyConfig(webViewImpl, config);

        // 添加到ContentView
        FrameLayout contentView = activity.findViewById(android.R.id.content);
        // Without a content view, the WebView is still created and loaded but is never shown.
        if (contentView != null) {
            // The view is added last to the FrameLayout, so it is drawn over the existing content
            // at full width and height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.addView(webViewImpl.getWebView(), params);
            LogHelper.d(TAG, "Added WebView to activity content view");
        } else {
            LogHelper.e(TAG, "Cannot find content view in activity");
        }

        // 通知回调
        if (webViewCallback != null) {
            // onOpen is called before loading begins.
            webViewCallback.onOpen(url);
        }

        // 加载URL
        webViewImpl.loadUrl(url);
        LogHelper.d(TAG, "Loading URL: " + url);
    }

    /**
     * 预加载WebView，在后台创建WebView并加载URL，但不显示
     * 
     * @param context 上下文对象
     * @param url 要预加载的URL
     * @param config WebView配置
     * @param timeout 超时时间（毫秒）
     * @param callback 预加载回调接口
     */
    public void preloadWebView(Context context, final String url, WebViewConfig config,
            long timeout, final PreloadCallback callback) {
        // A null context is reported as error -1, and any existing view is kept.
        if (context == null) {
            LogHelper.e(TAG, "Cannot preload WebView: context is null");
            if (callback != null) {
                callback.onPreloadFailed(url, -1, "Context is null");
            }
            return;
        }

        // 如果WebView已存在，先销毁
        if (webViewImpl != null) {
            // Detached from its parent before destroying, as in openWebView.
            if (webViewImpl.getWebView() != null && webViewImpl.getWebView().getParent() != null) {
                ((ViewGroup) webViewImpl.getWebView().getParent()).removeView(webViewImpl.getWebView());
            }
            // The preloaded view replaces whatever was shown, so an opened page is destroyed by a
            // preload.
            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        // 取消之前的超时任务
        cancelPreloadTimeout();

        // 创建新的WebView
        webViewImpl = new H5PayWebViewImpl(context, isDebugMode);

        // 设置已存储的User Agent
        if (currentUserAgent.length() > 0) {
            // Preloading also consumes the queued fragments, so a later openWebView does not
            // receive them unless they are appended again.
            webViewImpl.appendUserAgent(currentUserAgent.toString());
            currentUserAgent = new StringBuffer();
        }

        // 配置WebView
        applyConfig(webViewImpl, config);

        // 记录预加载开始时间
        final long mStartTime = System.currentTimeMillis();

        // 设置超时时间
        final long actualTimeout = (timeout > 0) ? timeout : 5000;

        // 设置回调
        webViewImpl.setCallback(new WebViewCallback() {
            // Page finish closes a successful preload; the timeout used is the given value, or
            // 5000 ms when that value is zero or negative.
            @Override
            public void onPageFinish(WebView view, String url) {
                try {
                    // 添加日志记录预加载完成信息
                    LogHelper.d(TAG, "Preloaded WebView page finished, recording logs");
                    // The load time is measured from the moment the impl was set up; for example,
                    // a start at 1000 and a finish at 1350 give 350 ms.
                    long costTime = System.currentTimeMillis() - mStartTime;
                    // The status passed here is 0, where the timeout path passes 1.
                    H5PayHelper.reportWebViewLoadFinish(url, 0, mStartTime, true);

                    // 设置预加载标志
                    DataManager.getInstance().setPreloaded(true);

                    if (callback != null) {
                        callback.onPreloadSuccess(url, costTime);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "Error reporting preload finish", e);
                    // Any exception thrown by reporting, by setting the flag, or by
                    // onPreloadSuccess itself is reported as -2, so a caller can receive both
                    // success and failure.
                    if (callback != null) {
                        callback.onPreloadFailed(url, -2, "Error reporting preload finish: " + e.getMessage());
                    }
                } finally {
                    // Runs on both paths: the timeout is cancelled and the preloaded impl is
                    // destroyed, which leaves webViewImpl null.
                    cancelPreloadTimeout();
                    destroyPreloadWebView();
                }
            }

            // 以下方法不需要在预加载时处理
            @Override
            public void onOpen(String url) {
            }

            // The remaining events are ignored while preloading, and onInterceptUrl returns false
            // for every URL.
            @Override
            public void onExecuteJS(String result) {
            }

            @Override
            public boolean onInterceptUrl(String url) {
                return false;
            }

            @Override
            public void onControl(String command) {
            }

            @Override
            public void onNotifyNative(String identifier, String reqData) {
            }

            @Override
            public void onExecuteExtendFunc(String reqJson) {
            }

            @Override
            public void onClose(String url, String closeType, String closeNote) {
            }
        });

        // 设置超时处理
        preloadTimeoutHandler = new Handler(Looper.getMainLooper());
        // Posted on the main looper; it runs only if page finish, a new open or preload, or
        // onDestroy has not cancelled it.
        preloadTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // With a timeout of 0, this logs and reports "Preload timeout after 5000 ms" as
                // error -3 and clears the preloaded flag.
                try {
                    LogHelper.d(TAG, "Preload WebView timeout after " + actualTimeout + " milliseconds");
                    H5PayHelper.reportWebViewLoadFinish(url, 1, mStartTime, true);
                    // 设置预加载标志为false
                    DataManager.getInstance().setPreloaded(false);
                    if (callback != null) {
                        callback.onPreloadFailed(url, -3, "Preload timeout after " + actualTimeout + " ms");
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "Error reporting preload timeout", e);
                } finally {
                    // The runnable field stays set after this runs, and a later removeCallbacks on
                    // it has no effect.
                    destroyPreloadWebView();
                }
            }
        };
        // Posted before loadUrl, so the timer covers the whole load.
        preloadTimeoutHandler.postDelayed(preloadTimeoutRunnable, actualTimeout);

        // 加载URL
        webViewImpl.loadUrl(url);
        LogHelper.d(TAG, "Preloading URL: " + url);
    }

    /**
     * 取消预加载超时
     */
    private void cancelPreloadTimeout() {
        // The handler is null until the first preload, and the runnable is null after a cancel.
        if (preloadTimeoutHandler != null && preloadTimeoutRunnable != null) {
            preloadTimeoutHandler.removeCallbacks(preloadTimeoutRunnable);
            preloadTimeoutRunnable = null;
        }
    }

    /**
     * 销毁预加载的WebView
     */
    private void destroyPreloadWebView() {
        // Acts on whatever impl is current, which is why every path that replaces the impl cancels
        // the timeout first; the view is not detached, because a preloaded view is never attached.
        if (webViewImpl != null) {
            webViewImpl.onDestroy();
            webViewImpl = null;
        }
    }

    /**
     * 根据配置设置WebView外观和行为
     * 
     * @param wvImpl WebView实现类
     * @param config WebView配置
     */
    private void applyConfig(H5PayWebViewImpl wvImpl, final WebViewConfig config) {
        // A null config keeps the impl's defaults.
        if (config == null) {
            return;
        }

        // 设置背景色
        if (config.getBackgroundColor() != null) {
            // The color string is passed through unchanged; its format is interpreted by the impl.
            wvImpl.setBackgroundColor(config.getBackgroundColor());
        }
    }

    /**
     * 控制WebView显示或隐藏
     * 
     * @param command 控制命令：hidden-隐藏，show-显示
     */
    public void controlWebView(String command) {
        // Commands other than "hidden" and "show" change nothing but are still forwarded to
        // onControl.
        if (webViewImpl != null) {
            if ("hidden".equals(command)) {
                // 隐藏WebView
                webViewImpl.hideWebView();
                LogHelper.d(TAG, "WebView hidden");
            } else if ("show".equals(command)) {
                // 显示WebView
                webViewImpl.showWebView();
                LogHelper.d(TAG, "WebView shown");
            }

            if (webViewCallback != null) {
                webViewCallback.onControl(command);
            }
        } else {
            LogHelper.e(TAG, "Cannot control WebView: webViewImpl is null");
        }
    }

    /**
     * 回调给Web页面
     * 
     * @param cbId 回调ID
     * @param extra 额外数据，JSON字符串格式
     */
    public void callbackToWeb(String cbId, String extra) {
        // Both values are required, though an extra of "{}" is accepted.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            LogHelper.e(TAG, "callbackToWeb: cbId or extra is null");
            return;
        }

        try {
            // extra must parse as a JSON object, or the exception is logged and nothing is sent;
            // the two added keys overwrite any same-named keys in extra.
            JSONObject jsonObject = new JSONObject(extra);
            jsonObject.put("methodId", "NGWebViewCallbackToWeb");
            jsonObject.put("callback_id", cbId);

            if (webViewImpl != null) {
                // The callback id goes both as an argument and inside the JSON as callback_id.
                webViewImpl.onJsCallback(cbId, jsonObject.toString());
                LogHelper.d(TAG, "Called back to web with callback ID: " + cbId);
            } else {
                LogHelper.e(TAG, "Cannot callback to web: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "callbackToWeb JSONException error: " + e.getMessage());
        }
    }

    /**
     * 执行直接影响WebView的脚本
     * 
     * @param jsText JavaScript代码
     */
    public void executeJSText(String jsText) {
        if (TextUtils.isEmpty(jsText)) {
            LogHelper.e(TAG, "executeJSText: jsText is null");
            return;
        }

        // Exceptions from the impl are logged and not rethrown.
        try {
            if (webViewImpl != null) {
                webViewImpl.executeJSText(jsText);
                LogHelper.d(TAG, "Executed JS text");
            } else {
                LogHelper.e(TAG, "Cannot execute JS: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "executeJSText error: " + e.getMessage());
        }
    }

    /**
     * 加载URL
     * 
     * @param url 要加载的URL
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "loadUrl: url is null or empty");
            return;
        }

        // Failures are logged with the stack trace and swallowed, so callers get no signal.
        try {
            if (webViewImpl != null) {
                webViewImpl.loadUrl(url);
                LogHelper.d(TAG, "Loading URL: " + url);
            } else {
                LogHelper.e(TAG, "Cannot load URL: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrl error: " + e.getMessage(), e);
        }
    }

    /**
     * 加载URL，并添加额外的HTTP头部
     * 
     * @param url                 要加载的URL
     * @param additionalHttpHeaders 额外的HTTP头部
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "loadUrl with headers: url is null or empty");
            return;
        }

        // Only a null map falls back; an empty map still takes the header path.
        if (additionalHttpHeaders == null) {
            LogHelper.w(TAG, "loadUrl with headers: additionalHttpHeaders is null, falling back to normal loadUrl");
            loadUrl(url);
            return;
        }

        try {
            if (webViewImpl != null) {
                webViewImpl.loadUrl(url, additionalHttpHeaders);
                LogHelper.d(TAG, "Loading URL with headers: " + url);
                LogHelper.d(TAG, "Headers: " + additionalHttpHeaders.toString());
            } else {
                LogHelper.e(TAG, "Cannot load URL with headers: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrl with headers error: " + e.getMessage(), e);
        }
    }

    /**
     * 将JS参数传递给WebView
     * 
     * @param jsParams JS参数，JSON字符串格式
     */
    public void loadUrlWithJSParams(String jsParams) {
        if (TextUtils.isEmpty(jsParams)) {
            LogHelper.e(TAG, "loadUrlWithJSParams: paramsJson is null or empty");
            return;
        }

        try {
            if (webViewImpl != null) {
                // The parameter string is forwarded unchanged.
                webViewImpl.loadUrlWithJSParams(jsParams);
                LogHelper.d(TAG, "Loading URL with JS params");
            } else {
                LogHelper.e(TAG, "Cannot load URL with JS params: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrlWithJSParams error: " + e.getMessage(), e);
        }
    }

    /**
     * 设置User Agent
     * 
     * @param userAgent 要设置的User Agent
     */
    private void setUserAgent(String userAgent) {
        // Replaces the impl's user agent immediately, unlike appendUserAgent, which only queues
        // text for the next view.
        if (webViewImpl != null) {
            webViewImpl.setUserAgent(userAgent);
            LogHelper.d(TAG, "Set UserAgent");
        } else {
            LogHelper.e(TAG, "setUserAgent failed: webViewImpl is null");
        }
    }

    /**
     * 获取User Agent
     * 
     * @return User Agent字符串
     */
    private String getUserAgent() {
        // Returns null when no impl exists, for example after a preload has finished.
        if (webViewImpl != null) {
            return webViewImpl.getUserAgent();
        } else {
            LogHelper.e(TAG, "getUserAgent failed: webViewImpl is null");
            return null;
        }
    }

    /**
     * 追加User Agent
     * 
     * @param userAgent 要追加的User Agent
     * @return 当前H5PayWebView实例，用于链式调用
     */
    public H5PayWebView appendUserAgent(String userAgent) {
        // The buffer is null only after onDestroy, when appends are dropped silently; each
        // fragment is followed by one space and applied at the next open or preload.
        if (currentUserAgent != null) {
            // 追加User Agent
            currentUserAgent.append(userAgent).append(" ");
            LogHelper.d(TAG, "Appended UserAgent:" + userAgent);
        }
        return this;
    }

    /**
     * The lifecycle forwards below do nothing when no impl exists, for example after a preload has
     * completed.
     */
    public void onStart() {
        if (webViewImpl != null) {
            webViewImpl.onStart();
        }
    }

    public void onRestart() {
        if (webViewImpl != null) {
            webViewImpl.onRestart();
        }
    }

    /**
     * 当Activity恢复时调用
     */
    public void onResume() {
        if (webViewImpl != null) {
            webViewImpl.onResume();
        }
    }

    /**
     * 当Activity暂停时调用
     */
    public void onPause() {
        if (webViewImpl != null) {
            webViewImpl.onPause();
        }
    }

    public void onStop() {
        if (webViewImpl != null) {
            webViewImpl.onStop();
        }
    }

    /**
     * 当Activity销毁时调用
     */
    public void onDestroy() {
        // The timeout is cancelled first so it cannot fire after teardown.
        LogHelper.d(TAG, "Destroying WebView instance");

        // 取消预加载超时
        cancelPreloadTimeout();

        if (webViewImpl != null) {
            // The view is detached only while an activity is still recorded.
            if (activity != null && webViewImpl.getWebView() != null) {
                ViewGroup parent = (ViewGroup) webViewImpl.getWebView().getParent();
                if (parent != null) {
                    // 移除WebView
                    parent.removeView(webViewImpl.getWebView());
                    LogHelper.d(TAG, "Removed WebView from parent");
                }
            }

            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        // 清理资源
        webViewCallback = null;
        // openWebView and preloadWebView read this buffer's length, so onCreate must run again
        // before this instance is reused.
        currentUserAgent = null;
        activity = null;

        LogHelper.d(TAG, "WebView instance cleanup complete");
    }

    /**
     * 处理Activity结果回调
     * 
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the impl can handle results of activities it started.
        if (webViewImpl != null) {
            webViewImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (webViewImpl != null) {
            webViewImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 处理返回键事件
     * 
     * @return true表示已处理返回事件，false表示未处理
     */
    public boolean onBackPressed() {
        // Returns false when no impl exists, so the activity's own back handling applies.
        if (webViewImpl != null) {
            return webViewImpl.onBackPressed();
        }
        return false;
    }

    /**
     * 处理窗口焦点变化事件
     * 
     * @param hasFocus 窗口是否获得焦点
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwarded only while a view exists.
        if (webViewImpl != null) {
            webViewImpl.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 处理配置变化事件
     * 
     * @param newConfig 新的配置
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwarded only while a view exists.
        if (webViewImpl != null) {
            webViewImpl.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 处理多窗口模式变化事件
     * 
     * @param isInMultiWindowMode 是否处于多窗口模式
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Forwarded only while a view exists.
        if (webViewImpl != null) {
            webViewImpl.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

}
