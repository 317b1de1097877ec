package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.paylib.h5.R;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class H5PayWebViewImpl {

    private static final String TAG = "H5PayWebViewImpl";
    private static final String UNIWEB_PREFIX = "uniweb://";
    private static final String UNI_JSBRIDGE_PREFIX = "unisdk-jsbridge://";
    /**
     * Text of the bridge script, read by getJS; it stays null while loading fails, and both page
     * callbacks retry the load while it is null.
     */
    private String localJS;
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    private static final String URLPROXY_PREFIX = "nativerequest/";

    private static final String HTTP_PREFIX = "http";
    private static final String ALIPAY_PREFIX = "alipays://platformapi/startApp?";

    private static final String IDV_PREFIX = "idvurl://";
    private static final String ACTION_OPENBROWSER = "openBrowser";
    private static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    private static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    private static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    private static final String ACTION_SURVEYSTATE = "surveyState";
    private static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    // 扩展方法调用
    private static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";
    // 通知native时机
    private static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";
    // js逻辑打桩
    private static final String ACTION_DEBUG_JS_LOG = "debug_js_log";
    /**
     * Created in initWebView and set to null by onDestroy, which is why nearly every method checks
     * it before use.
     */
    private WebView webView;
    private WebViewCallback callback;
    private boolean isDebugMode;
    /**
     * Held weakly so this wrapper does not keep a finished Activity in memory; null when the
     * Context constructor received a non-Activity context.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so runnables posted when no live Activity is available still run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * Set only when the Context constructor gets a non-Activity context; it serves as the fallback
     * context for the script load, the WeChat check and the clipboard.
     */
    private Context applicationContext;
    // origin of the page shown: the one page that may read what a nativerequest fetched
    private volatile String pageOrigin;

    /**
     * Stores the Activity weakly and builds the WebView with it straight away, so
     * applicationContext stays null on this path.
     */
    public H5PayWebViewImpl(Activity activity, boolean isDebugMode){
        this.handler = new Handler(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
        this.isDebugMode = isDebugMode;
        this.initWebView(activityRef.get());
    }
    /**
     * Accepts any context: an Activity goes into activityRef as in the other constructor, anything
     * else is kept in applicationContext, and interceptUrl then returns false for every URL
     * because it needs an Activity.
     */
    public H5PayWebViewImpl(final Context context, boolean isDebugMode){
        this.handler = new Handler(Looper.getMainLooper());
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        } else {
            activityRef = null;
            this.applicationContext = context;
        }
        this.isDebugMode = isDebugMode;
        this.initWebView(context);
    }
    /**
     * Must run before any load, since it creates webView, reads the bridge script, attaches the
     * client that injects that script, and registers the JavaScript interface that the script's
     * messages reach.
     */
    private void initWebView(Context context) {
        this.webView = new WebView(context);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A failed read only logs here; the page callbacks call getJS again while localJS is null.
        localJS = getJS(context, NTWKJSBridgeJS);
        if(TextUtils.isEmpty(localJS)) {
            LogHelper.e(TAG, "getJS is fail");
        }
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        String agent = webSettings.getUserAgentString();
        String ex = ";kyc/h5face;kyc/2.0";
        // Appended with no space, so the final agent is the default string immediately followed by
        // ;kyc/h5face;kyc/2.0.
        webSettings.setUserAgentString(agent + ex);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Fixing text zoom at 100 keeps page text the same size whatever font scale the system
        // uses.
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webView.setWebViewClient(new H5PayWebViewClient());

        // Pages reach native code as window.AndroidJSBridge.postMsgToNative(json); only methods
        // marked @JavascriptInterface are visible to the page.
        webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidJSBridge");
    }


    /**
     * Empty or null URLs and calls after onDestroy are ignored silently.
     */
    public void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogHelper.d(TAG, "Loading URL: " + url);
        webView.loadUrl(url);
    }
    public void loadUrl(String url, Map<String, String> headers) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogHelper.d(TAG, "Loading URL with headers: " + url);
        LogHelper.d(TAG, "Additional headers: " + headers);
        webView.loadUrl(url, headers);
    }

    /**
     * Expects JSON such as {"url":"…","headers":{"X-A":"1"}}; with at least one header it calls
     * the two-argument loadUrl, otherwise the plain one, and a missing url or malformed JSON is
     * logged and nothing loads.
     */
    public void loadUrlWithJSParams(String paramsJson) {
        if (TextUtils.isEmpty(paramsJson)) {
            LogHelper.e(TAG, "loadUrlWithJSParams: paramsJson is empty");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String url = jsonObject.optString("url");
            if (TextUtils.isEmpty(url)) {
                LogHelper.e(TAG, "loadUrlWithJSParams: url is empty");
                return;
            }

            Map<String, String> additionalHeaders = new HashMap<>();
            JSONObject headersObject = jsonObject.optJSONObject("headers");
            if (headersObject != null) {
                Iterator<String> keys = headersObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        // optString turns any non-string header value into its text form, for
                        // example 5 becomes "5".
                        additionalHeaders.put(key, headersObject.optString(key));
                    } catch (Exception e) {
                        LogHelper.e(TAG, "loadUrlWithJSParams: Error parsing header " + key, e);
                    }
                }
            }

            if (additionalHeaders.isEmpty()) {
                loadUrl(url);
            } else {
                loadUrl(url, additionalHeaders);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrlWithJSParams: Error parsing JSON params", e);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void hideWebView() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    public void showWebView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a color and an optional alpha separated by a comma: "#FF0000,0.5" parses to
     * 0xFFFF0000, the alpha becomes (int)(0.5*255)=127=0x7F, and the view gets 0x7FFF0000.
     */
    public void setBackgroundColor(String colorString) {
        if (webView != null && colorString != null) {
            try {
                String[] parts = colorString.split(",");
                String colorStr = parts[0];
                // With no alpha part, or one that fails to parse, the color stays fully opaque at
                // 1.0.
                float alpha = 1.0f;
                if (parts.length > 1) {
                    try {
                        alpha = Float.parseFloat(parts[1]);
                    } catch (NumberFormatException e) {
                        LogHelper.e(TAG, "Invalid alpha value: " + parts[1]);
                    }
                }
                int color = Color.parseColor(colorStr);
                int alphaInt = (int) (alpha * 255);
                // The mask drops the alpha byte that parseColor produced so the alpha computed
                // above takes its place.
                int colorWithAlpha = (alphaInt << 24) | (color & 0x00FFFFFF);
                webView.setBackgroundColor(colorWithAlpha);
            } catch (Exception e) {
                LogHelper.e(TAG, "Error setting background color: " + colorString, e);
            }
        }
    }

    public void setUserAgent(String userAgent) {
        if (webView != null && !TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public String getUserAgent() {
        if (webView != null) {
            return webView.getSettings().getUserAgentString();
        }
        return null;
    }

    /**
     * Skips the append when the current agent already contains the text, so repeated calls do not
     * grow it; a space separates the parts, and returning this allows chaining.
     */
    public H5PayWebViewImpl appendUserAgent(String userAgent) {
        if (webView != null && !TextUtils.isEmpty(userAgent)) {
            String currentUA = webView.getSettings().getUserAgentString();
            if (currentUA != null && !currentUA.contains(userAgent)) {
                webView.getSettings().setUserAgentString(currentUA + " " + userAgent);
            }
        }
        return this;
    }

    /**
     * Loading about:blank before destroy stops the current page's activity; setting webView to
     * null afterwards turns later calls into no-ops.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Steps back through WebView history first; only at the first page does it close through the
     * callback, and false tells the host to handle the back press itself because there is neither
     * history nor a callback.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (this.callback != null) {
            closeWebview("onBackPressed");
            return true;
        }
        return false;
    }
    public void onStart() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
    public void onWindowFocusChanged(boolean b) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    /**
     * Prefers the live Activity and falls back to applicationContext; with neither it reports
     * WeChat as not installed.
     */
    private boolean isWxInstall() {

        Context context = null;
        if (activityRef != null) {
            context = activityRef.get();
        }
        if (context == null) {
            context = applicationContext;
        }
        if (context == null) {
            return false;
        }

        return ConfigUtil.hasPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Reports Alipay as present when some activity can handle a VIEW intent for the alipays
     * scheme.
     */
    private boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Parses the whole link as an intent URI, marks it BROWSABLE and clears any explicit component
     * so the system picks the target from the data; parse or launch failures are only logged.
     */
    private void startAlipayActivity(String url, Context context) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            HookManager.startActivity(context, intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "startAlipayActivity Exception:" + e.getMessage());
        }
    }

    /**
     * 拦截 URL 处理
     */
    private boolean interceptUrl(String url){
        // Returning true tells the WebView not to load the URL itself; false lets it load
        // normally.
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Context context = null;
        if (activityRef != null && activityRef.get() != null) {
            context = activityRef.get();
        }
        // Without a live Activity nothing is intercepted, so app links load inside the WebView.
        if(context==null)
            return false;
        // The host callback has the first say; once it returns true none of the built-in rules
        // run.
        if(this.callback!=null&&this.callback.onInterceptUrl(url))
            return true;

        //拦截 微信 url
        String wxPrefix = "weixin://wap/pay?";
        if (url.startsWith(wxPrefix)) {
            if (isWxInstall()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                HookManager.startActivity(context, intent);
            } else {
                String text = context.getResources().getString(R.string.ng_wv_wechat_not_installed);
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
                if (webView != null) {
                    // Going back leaves the page that issued the WeChat link, since the payment
                    // cannot continue without the app.
                    webView.goBack();
                }
            }
            return true;
        }

        //处理支付宝拉起url，未安装支付宝时给出提示
        String alipayPrefix = ALIPAY_PREFIX;
        if(url.startsWith(alipayPrefix)){
            if (isAliPayInstalled(context)) {
                startAlipayActivity(url, context);
            } else {
                String text = context.getResources().getString(R.string.ng_wv_alipay_not_installed);
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        String intentPrefix = "intent://";
        if(url.startsWith(intentPrefix)){
            LogHelper.d(TAG,"interceptUrl: url.startsWith(\"intent://\")");
            try{
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                if(intent!=null){
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // Clearing component and selector means only the action, data and BROWSABLE
                    // category decide which app can open the link.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    ResolveInfo info = context.getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
                    if(info!=null){
                        HookManager.startActivity(context,intent);
                    }else if("https".equals(intent.getScheme())|| HTTP_PREFIX.equals(intent.getScheme())){
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if(TextUtils.isEmpty(fallbackUrl)){
                            LogHelper.e(TAG,"browser_fallback_url is null");
                        }else{
                            loadUrl(fallbackUrl);
                        }
                    }
                }
            }catch (Exception e){
                LogHelper.e(TAG,"interceptUrl: url.startsWith(\"intent://\")"+"  Exception: "+e.getMessage());
            }
            return true;
        }

        // 非 http 开头的 url 交给系统处理
        if(!url.startsWith(HTTP_PREFIX)){
            final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                HookManager.startActivity(context,intent);
            }catch (Exception e){
                // Failures such as no app for the scheme are logged, and true is still returned so
                // the WebView does not try to render the link.
                LogHelper.e(TAG,"startActivity failed with url="+url+", Exception: "+e.getMessage());					}
            return true;
        }

        return false;
    }

    /**
     * 发送 http 请求（GET 或 POST）
     */
    public InputStream httpGet(String urlPath, String method, JSONObject jsonObject) {
        // Sends a GET when method equals get in any case and a POST for anything else, including
        // null; a POST body is the JSON text in UTF-8, sent only when jsonObject is non-null and
        // its text is non-empty.
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            try {
                URL urlRequest = new URL(urlPath);
                connection = (HttpURLConnection) urlRequest.openConnection();
            } catch (Exception e) {
                LogHelper.e(TAG, "Network request submission failed:" + urlPath);
                return null;
            }

            // Set general request properties
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // Gives up after 15 seconds when connecting and after 30 seconds of read silence.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);

            if ("get".equalsIgnoreCase(method)) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                    OutputStream os = connection.getOutputStream();
                    os.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    os.close();
                }
            }

            connection.connect();
            // HttpURLConnection throws here for error statuses such as 404, so those responses end
            // in the catch and return null.
            inputStream = connection.getInputStream();
            return inputStream;
        } catch (Exception e) {
            LogHelper.e(TAG, "Network request submission failed:" + urlPath);
            return null;
        } finally {
            // the stream handed to the page is the connection's: it ends the connection when the page has read it
            if (null != connection && null == inputStream) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    LogHelper.e(TAG, "disconnect failed with url=" + urlPath);
                }
            }
        }
    }

    /**
     * Posts to the UI thread because WebView may only be driven there; the script's result is
     * passed to callback.onExecuteJS.
     */
    public void executeJSText (final String JSText) {
        LogHelper.i(TAG, "executeJSText JSText: " + JSText);

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (webView == null) {
                        LogHelper.e(TAG, "onExecuteJsText uniWv is null");
                        return;
                    }

                    webView.evaluateJavascript("javascript:" + JSText, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                LogHelper.i(TAG, "onExecuteJsText onReceiveValue: " + value);
                                if (callback != null) {
                                    callback.onExecuteJS(value);
                                }
                            } catch (Exception e) {
                                LogHelper.e(TAG, "onExecuteJsText Exception: " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    LogHelper.e(TAG, "onExecuteJsText Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a call such as method "foo" with params "1,2" into "javascript:foo(1,2)", or
     * "javascript:foo()" with no params; unlike executeJSText it does not post itself, so the
     * caller must already be on the UI thread.
     */
    public void evaluateJavascript(String method,String params){
        LogHelper.d(TAG,"evaluateJavascript method:"+method+",params:"+params);
        if(!TextUtils.isEmpty(method)){
            String javascript = "javascript:"+method+"()";
            if(!TextUtils.isEmpty(params)){
                javascript = "javascript:"+method+"("+params+")";
            }
            if(webView!=null){
                webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogHelper.d(TAG,"value:"+value);
                    }
                });
            }
        }else{
            LogHelper.e(TAG,"evaluateJavascript method null");
        }
    }
    /**
     * Replies to a page request by calling window.UniSDKNativeCallback with the identifier from
     * that request, so the page can match the reply to it.
     */
    public void onJsCallback(final String identifier, final String respJSONString) {
        runOnUiThread(new Runnable() {
            public void run() {
                String jsIdentifier = escapeJavaScriptString(identifier);
                String jsRespJSONString = escapeJavaScriptString(respJSONString);
                String method = "window.UniSDKNativeCallback";
                // Both arguments go inside single quotes, which is why escapeJavaScriptString
                // escapes quotes and line breaks: an identifier a'b becomes 'a\'b'.
                String params = "'" + jsIdentifier + "', '" + jsRespJSONString + "'";
                LogHelper.d(TAG, "evaluateJavascript method:" + method + ",params:" + params);
                evaluateJavascript(method, params);
            }
        });
    }

    /**
     * Runs on the UI thread: tells the host through onClose, sends a closeWebView notification
     * through handleExtendFunc, then destroys the view, so both callbacks run while the view still
     * exists.
     */
    public void closeWebview(final String closeSource) {
        LogHelper.d(TAG, "closeWebview...——closeSource :" + closeSource);
        runOnUiThread(new Runnable() {
            public void run() {

                JSONObject json = new JSONObject();

                try {
                    handleExtendFunc(json.toString());
                if (callback != null) {
                    String closeType = closeSource;
                        // Maps the source to a code: button to 1, js to 2, standaloneSDK to 3, and
                        // any other source to 1, so onBackPressed's "onBackPressed" is reported as
                        // 1.
                        switch (closeType) {
                            case "button":
                                closeType = "1";
                                break;
                            case "js":
                                closeType = "2";
                                break;
                            case "standaloneSDK":
                                closeType = "3";
                                break;
                            default:
                                closeType = "1";
                                break;
                        }
                        callback.onClose(webView!=null?webView.getUrl():null, closeType, "原始的closeSource:" + closeSource);
                }
                } catch (Exception e) {
                    LogHelper.e(TAG, "NGWebViewClose JSONException: " + e.getMessage());
                }

                try {
                    // The notification is shaped like a page message,
                    // {"methodId":"ngwebview_notify_native","reqData":{"methodId":"closeWebView","closeSource":…}},
                    // so the host receives it through onNotifyNative with an empty identifier.
                    JSONObject notifyJson = new JSONObject();
                    notifyJson.put("methodId", "ngwebview_notify_native");
                    JSONObject reqJSON = new JSONObject();
                    reqJSON.put("methodId", "closeWebView");
                    reqJSON.put("closeSource", closeSource);
                    notifyJson.put("reqData", reqJSON);
                    handleExtendFunc(notifyJson.toString());
                } catch (Exception e) {
                    LogHelper.e(TAG, "ngwebview_notify_native JSONException: " + e.getMessage());
                }
                onDestroy();
            }
        });
    }

    /**
     * Routes WebView events: resource requests to the native proxy, navigations to interceptUrl,
     * and page start and finish to bridge-script injection.
     */
    private class H5PayWebViewClient extends WebViewClient{

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LogHelper.d(TAG,"shouldInterceptRequest url:"+url);
            // 适配 Https 请求
            String requestUrlPrefix = URLPROXY_PREFIX;
            if(url.startsWith("http://")){
                requestUrlPrefix = "http://"+URLPROXY_PREFIX;
            }else if(url.startsWith("https://")){
                requestUrlPrefix = "https://"+URLPROXY_PREFIX;
            }
            if (url.startsWith(requestUrlPrefix)) {
                LogHelper.d(TAG, "WebResourceResponse url:" + url);
                String decodeUrl = null;
                try {
                    decodeUrl = URLDecoder.decode(url.substring(requestUrlPrefix.length()), StandardCharsets.UTF_8.name());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogHelper.d(TAG, "decodeUrl url:" + url);

                try {
                    // A failed decode leaves decodeUrl null, which makes this parse throw; the
                    // catch then lets the request fall through to super.
                    JSONObject jsonObject = new JSONObject(decodeUrl);
                    // getString throws when method, url or mimeType is missing, so all three are
                    // required, while data is optional.
                    String method = jsonObject.getString("method");
                    String targetUrl = jsonObject.getString("url");
                    String mimeType = jsonObject.getString("mimeType");
                    JSONObject data = jsonObject.optJSONObject("data");
                    InputStream inputStream = httpGet(targetUrl, method, data);
                    if (inputStream != null) {
                        // The response is always labelled utf-8 whatever the server sent, and the
                        // connection's stream is handed over as the body.
                        WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", inputStream);
                        Map<String, String> responseHeaders = response.getResponseHeaders();
                        if (responseHeaders == null) {
                            responseHeaders = new HashMap<>();
                        }
                        // Lets only the origin recorded in onPageStarted read the proxied
                        // response.
                        responseHeaders.put("Access-Control-Allow-Origin", pageOrigin);
                        response.setResponseHeaders(responseHeaders);
                        return response;
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "shouldInterceptRequest exception:" + e.getMessage());
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.d(TAG,"shouldOverrideUrlLoading url:"+url);
            return interceptUrl(url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.d(TAG,"onPageFinished");
            try {
                // Retries the script load with the Activity first, then the application context,
                // while an earlier read has failed.
                if (localJS == null && activityRef!=null&&activityRef.get()!=null) {
                    localJS = getJS(activityRef.get(), NTWKJSBridgeJS);
                }
                if (localJS == null && applicationContext!=null) {
                    localJS = getJS(applicationContext, NTWKJSBridgeJS);
                }
                if(webView!=null){
                    // evaluateJavascript returns a JSON value, so a defined bridge reads as
                    // "function" with quotes included, which is what the comparison checks.
                    webView.evaluateJavascript("typeof(window.postMsgToNative)",new ValueCallback<String>(){
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                LogHelper.i(TAG, "typeof(window.postMsgToNative) " + value);

                                // Re-injects only when the bridge function is absent, so a
                                // document that kept the script from page start does not run it
                                // twice.
                                if (!("\"function\"".equals(value))) {

                                    if(!TextUtils.isEmpty(localJS)) {
                                        LogHelper.i(TAG, "onPageFinished getJS success");
                                    }
                                    if (webView != null) {
                                        webView.evaluateJavascript(localJS,new ValueCallback<String>(){
                                            @Override
                                            public void onReceiveValue(String value) {
                                                LogHelper.i(TAG,"onPageFinished onReceiveValue second: " + value);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(callback!=null) {
                callback.onPageFinish(view,url);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.i(TAG,"onPageStarted url: " + url);
            Uri page = Uri.parse(url);
            pageOrigin = page.getScheme() + "://" + page.getEncodedAuthority();
            try {
                if (localJS == null && activityRef!=null&&activityRef.get()!=null) {
                    localJS = getJS(activityRef.get(), NTWKJSBridgeJS);
                }
                if (localJS == null && applicationContext!=null) {
                    localJS = getJS(applicationContext, NTWKJSBridgeJS);
                }
                if(!TextUtils.isEmpty(localJS)) {
                    LogHelper.i(TAG, "onPageStarted getJS success");
                }
                if(webView!=null){
                    webView.evaluateJavascript(localJS,new ValueCallback<String>(){
                        @Override
                        public void onReceiveValue(String value) {
                            LogHelper.i(TAG,"onPageStarted onReceiveValue finish: " + value);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogHelper.d(TAG,"errorCode:"+errorCode+",description:"+description+",failingUrl:"+failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            LogHelper.d(TAG, "onReceivedHttpError code = " + errorResponse.getStatusCode());
        }

    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public void postMsgToNative(String str) {
            LogHelper.d(TAG, "postMsgToNative, json=" + str);
            try {
                JSONObject jsonObj = new JSONObject(str);
                String methodId = jsonObj.optString("methodId");
                JSONObject reqJSON = jsonObj.optJSONObject("reqData");
                String identifier = jsonObj.optString("identifier");
                JSONObject json = new JSONObject();

                // methodId is matched ignoring case, and an unknown methodId is ignored without a
                // reply.
                if (ACTION_CLOSEWEBVIEW.equalsIgnoreCase(methodId)) {
                    closeWebview("js");

                } else if (ACTION_COPE2PASTEBOARD.equalsIgnoreCase(methodId)) {
                    if (reqJSON == null) {
                        LogHelper.e(TAG, "copyToPasteboard reqData is null");
                        return;
                    }
                    String copyText = reqJSON.optString("copyText");
                    // The later assignment wins, so applicationContext is used whenever present
                    // and the Activity only otherwise; with neither, no reply is sent.
                    Context context = null;
                    if (activityRef != null && activityRef.get() != null) {
                        context = activityRef.get();
                    }
                    if (applicationContext != null) {
                        context = applicationContext;
                    }
                    if (context != null) {
                        // 将字符串复制到剪贴板
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("H5PayWebViewImpl", copyText);
                        clipboard.setPrimaryClip(clip);
                        // 根据剪贴板中是否有内容返回复制结果
                        String result = clipboard.hasPrimaryClip() ? "success" : "failed";
                        json.put("result", result);
                        onJsCallback(identifier, json.toString());
                    }

                } else if (ACTION_OPENBROWSER.equalsIgnoreCase(methodId)) {
                    if (reqJSON == null) {
                        LogHelper.e(TAG, "openBrowser reqData is null");
                        return;
                    }
                    String webURL = reqJSON.optString("webURL");

                    if(!webURL.startsWith("http://") && !webURL.startsWith("https://")) {
                        webURL = "http://" + webURL;
                    }

                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
                    // The browser opens only while the Activity is alive; otherwise the request is
                    // dropped without a reply.
                    if (activityRef != null && activityRef.get() != null) {
                        HookManager.startActivity(activityRef.get(),intent);
                    }

                } else if (ACTION_SAVEWEBIMAGE.equalsIgnoreCase(methodId) ||
                        ACTION_SURVEYUSERACTION.equalsIgnoreCase(methodId) ||
                        ACTION_SURVEYSTATE.equalsIgnoreCase(methodId)) {

                } else if (ACTION_NOTIFY_NATIVE.equalsIgnoreCase(methodId)) {
                    // methodId 为 ngwebview_notify_native 的时候，解析JSON 得到methodId reqData 和 identifier
                    handleExtendFunc(str);
                } else if (ACTION_DEBUG_JS_LOG.equalsIgnoreCase(methodId)) {
                    if (reqJSON == null) {
                        LogHelper.e(TAG, "surveyUserAction reqData is null");
                        return;
                    }
                    // Reads the log text from a nested reqData field inside reqData and only
                    // writes it to the debug log.
                    String jsLogStr = reqJSON.optString("reqData");
                    LogHelper.d(TAG, "jsLogStr: " + jsLogStr);
                } else if (ACTION_EXECUTE_EXTEND_FUNC.equalsIgnoreCase(methodId)) {
                    // The whole message text goes to handleExtendFunc, which reads methodId,
                    // reqData and identifier again from it.
                    handleExtendFunc(str);

                } else if ("navigation_bar_func".equalsIgnoreCase(methodId)) {

                } else if ("gmbridge_show_notice".equalsIgnoreCase(methodId)) {

                }

            } catch (Exception e) {
                LogHelper.e(TAG, "postMsgToNative JSONException error: " + e.getMessage());
            }
        }
    }

    /**
     * Uses the Activity while it is alive and not finishing, and otherwise posts to the
     * main-looper handler, so the runnable reaches the UI thread either way.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * 转义 JavaScript 字符串，用于放入单引号字符串中
     * @param str 原始字符串
     * @return 转义后的字符串
     */
    private String escapeJavaScriptString(String str) {
        // Null stays null; backslashes are doubled before quotes are escaped so the added
        // backslashes are not escaped again.
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Dispatches notify_native and execute_extend_func messages to the host callback; each case
     * also compares methodId with equals, so only an exact, case-sensitive match runs a branch.
     */
    private void handleExtendFunc(String str) {
        LogHelper.d(TAG, "handleExtendFunc...");
        LogHelper.d(TAG, "json: " + str);
        try {
            JSONObject jsonObj = new JSONObject(str);
            int methodId = jsonObj.optString("methodId").hashCode();

            switch (methodId) {
                case 1267120110:
                    if (ACTION_NOTIFY_NATIVE.equals(jsonObj.optString("methodId"))) {
                        JSONObject reqJSON = jsonObj.optJSONObject("reqData");
                        if (reqJSON != null) {
                            String reqMethodId = reqJSON.optString("methodId");
                        }
                        // 获取String 类型的 identifier
                        String identifier = jsonObj.optString("identifier");
                        // Copies the identifier into callback_id; the host receives the identifier
                        // and the reqData text separately, with null when reqData is absent.
                        jsonObj.put("callback_id", identifier);
                        if (callback != null) {
                            callback.onNotifyNative(identifier, reqJSON==null?null:reqJSON.toString());
                        }
                    }
                    break;
                case -1947579649:
                    if (ACTION_EXECUTE_EXTEND_FUNC.equals(jsonObj.optString("methodId"))) {
                        JSONObject reqJSON = jsonObj.optJSONObject("reqData");
                        // execute_extend_func requires reqData, since that object is what is
                        // forwarded.
                        if (reqJSON == null) {
                            LogHelper.e(TAG, "execute_extend_func reqData is null");
                            return;
                        }
                        String reqMethodId = reqJSON.optString("methodId");
                        String channel = reqJSON.optString("channel");
                        String identifier = jsonObj.optString("identifier");
                        // The identifier travels inside the forwarded payload as callback_id, for
                        // example {"methodId":"x","channel":"y","callback_id":"42"}.
                        reqJSON.put("callback_id", identifier);
                        if (callback != null) {
                            callback.onExecuteExtendFunc(reqJSON.toString());
                        }
                    }
                    break;

            }

        } catch (Exception e) {
            LogHelper.e(TAG, "handleExtendFunc JSONException: " + e.getMessage());
        }
    }

    /**
     * 读出js文件内容，文件不存在时从 assets 中读取
     */
    private String getJS(Context ctx, String fileName) {
        // Reads a file at the given path when one exists, otherwise the same name from the app
        // assets, and returns null on any IOException, such as a missing asset.
        LogHelper.d(TAG, "getJS, fileName=" + fileName);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if ((new File(fileName)).exists()) {
                inputStream = new FileInputStream(fileName);
            } else {
                AssetManager assetManager = ctx.getAssets();
                inputStream = assetManager.open(fileName);
            }
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int bytesRead = -1;
            // Copies 2048 bytes at a time until read returns -1, so scripts of any size are read
            // whole.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // toString decodes the bytes with the platform default charset.
            return outputStream.toString();
        } catch (IOException ex) {
            LogHelper.d(TAG, "getJS catch IOException: " + ex.getMessage());
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException ex) {
                LogHelper.d(TAG, "getJS outputStream.close() finally IOException: " + ex.getMessage());
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ex) {
                LogHelper.d(TAG, "getJS inputStream.close() finally IOException: " + ex.getMessage());
            }
        }
        return null;
    }

}
