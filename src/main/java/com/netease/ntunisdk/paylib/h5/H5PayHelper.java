/*
 * Static helpers that prepare and report on an H5 payment web page, holding no state of their own.
 * parsePaymentRequest turns a PaymentRequest into a PaymentRequestParseResult, filling flags, a
 * load timeout and identifiers, with device fallbacks for the identifiers. Callers then pass its
 * fields to configureWebViewUserAgent, to addCustomParams to build the final URL, to
 * initializeUploadMap and to handlePreloadWebView. handlePreloadWebView and
 * reportWebViewLoadFinish send JSON step events through H5PaymentClientLog. Version values come
 * from the UniPaymentSDK singleton, and the preload flag comes from DataManager.
 */
package com.netease.ntunisdk.paylib.h5;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.ntunisdk.paylib.track.TrackerHelper;
import com.netease.ntunisdk.paylib.util.DeviceInfoHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class for H5 payment functionality
 */
public class H5PayHelper {
    private static final String TAG = "H5PayHelper";

    /**
     * Class to store payment request parsing results
     */
    public static class PaymentRequestParseResult {
        /**
         * Read from the "url" key and left null when that key is missing.
         */
        public String url;
        /**
         * True only when "preload" is exactly "1"; "true" or "01" give false.
         */
        public boolean isPreloadMode;
        public boolean doLoadFailCb;
        /**
         * Passed unchanged as the timeout argument of H5PayWebView.preloadWebView.
         */
        public long loadTimeout;
        public Map<String, String> requestParams;
        public Map<String, String> urlCustomParams;
        /**
         * The three identifiers below come from the request when non-empty, else from
         * DeviceInfoHelper.
         */
        public String uni_transaction_id;
        public String transid;
        public String udid;
        public String gameid;
        public String channel;
        public String base_version;
        /**
         * Filled from the request key "version", not "channel_version"; channel_uni_version below
         * likewise comes from "uni_version".
         */
        public String channel_version;
        public String channel_uni_version;
        public String networkType;
        public String appVersionName;
    }

    /**
     * Process payment request parameters
     * 
     * @param context Application context
     * @param request Payment request object
     * @return Parsed request parameters
     */
    public static PaymentRequestParseResult parsePaymentRequest(Context context, PaymentRequest<H5PayParams> request) {
        PaymentRequestParseResult result = new PaymentRequestParseResult();
        
        // Early return leaves loadTimeout at 0, not the 5000 default, and identifiers unresolved,
        // so callers get empty values rather than device fallbacks.
        if (request == null || request.getParams() == null) {
            return result;
        }

        // Get request parameters
        result.requestParams = request.getParams().toRequestParams();
        result.urlCustomParams = request.getParams().getUrlCustomParams();
        
        // Get URL
        result.url = result.requestParams.get("url");
        
        // Parse preload mode parameters
        String preloadStr = result.requestParams.get("preload");
        result.isPreloadMode = "1".equals(preloadStr);
        
        String failCbStr = result.requestParams.get("doLoadFailCb");
        result.doLoadFailCb = "1".equals(failCbStr);
        
        // Parse timeout
        try {
            // A missing or empty value and an unparseable one both end at 5000; for example "3000"
            // gives 3000 and "3s" gives 5000.
            if (!TextUtils.isEmpty(result.requestParams.get("loadTimeout"))) {
                result.loadTimeout = Long.parseLong(result.requestParams.get("loadTimeout"));
            } else {
                result.loadTimeout = 5000;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to parse loadTimeout", e);
            result.loadTimeout = 5000;
        }
        
        // Process JF_LOG_KEY
        if (!TextUtils.isEmpty(result.requestParams.get("JF_LOG_KEY"))) {
            // Cached for tracking only when present, so an earlier cached value is not cleared by
            // a request without the key.
            TrackerHelper.cacheParameter("JF_LOG_KEY", result.requestParams.get("JF_LOG_KEY"));
        }
        
        // Get uni_transaction_id
        if (!TextUtils.isEmpty(result.requestParams.get("uni_transaction_id"))) {
            result.uni_transaction_id = result.requestParams.get("uni_transaction_id");
        } else {
            // An empty string counts as missing, so "" also falls back to the device value.
            result.uni_transaction_id = DeviceInfoHelper.getUniTransactionId(context);
        }
        
        // Get transid
        if (!TextUtils.isEmpty(result.requestParams.get("transid"))) {
            result.transid = result.requestParams.get("transid");
        } else {
            result.transid = DeviceInfoHelper.getTransid(context);
        }
        
        // Get udid
        if (!TextUtils.isEmpty(result.requestParams.get("UDID"))) {
            result.udid = result.requestParams.get("UDID");
        } else {
            result.udid = DeviceInfoHelper.getUdid(context);
        }
        
        // Get other parameters
        result.gameid = result.requestParams.get("gameid");
        result.channel = result.requestParams.get("channel");
        result.base_version = result.requestParams.get("base_version");
        result.channel_version = result.requestParams.get("version");
        result.channel_uni_version = result.requestParams.get("uni_version");
        
        // Get device information
        result.networkType = DeviceInfoHelper.getNetworkType(context);
        result.appVersionName = DeviceInfoHelper.getAppVersionName(context);
        
        return result;
    }

    /**
     * Configure WebView user agent
     * 
     * @param webView WebView to configure
     * @param context Application context
     * @param gameid Game ID
     * @param channel Channel code
     * @param packageName Package name
     * @param udid UDID
     * @return Configured WebView
     */
    public static H5PayWebView configureWebViewUserAgent(H5PayWebView webView, Context context,
                                                       String gameid, String channel,
                                                       String packageName, String udid) {
        // Returns the input untouched, possibly null, when either argument is null.
        if (webView == null || context == null) {
            return webView;
        }
        
        String networkType = DeviceInfoHelper.getNetworkType(context);
        String appVersionName = DeviceInfoHelper.getAppVersionName(context);
        
        // Add user agent parameters
        webView = webView.appendUserAgent("uniweb/" + gameid)
              .appendUserAgent("uniweb-apk-version/" + appVersionName)
              .appendUserAgent("uniweb-script-version/" + "1.0")
              .appendUserAgent("uniweb-channel/" + channel)
              .appendUserAgent("Unisdk/" + "2.1")
              .appendUserAgent("NetType/" + networkType)
              .appendUserAgent("os/" + "android" + Build.VERSION.SDK_INT)
              .appendUserAgent("ngwebview/" + "5.6.2")
              .appendUserAgent("package_name/" + packageName)
              .appendUserAgent("jf_game_id/" + gameid)
              .appendUserAgent("udid/" + udid)
              .appendUserAgent("cashierType/" + "1");
        
        return webView;
    }

    /**
     * Add custom parameters to URL
     * 
     * @param url Original URL
     * @param uni_transaction_id Transaction ID
     * @param transid Transaction ID
     * @param base_version Base SDK version
     * @param channel_version Channel SDK version
     * @param channel_uni_version Channel UNI version
     * @param urlCustomParams Extra parameters to merge into customParams
     * @return URL with added custom parameters
     */
    public static String addCustomParams(String url, String uni_transaction_id, String transid,
                                        String base_version, String channel_version, 
                                        String channel_uni_version, Map<String, String> urlCustomParams) {
        try {
            // The JSON object is serialized, Base64-encoded without line breaks, URL-encoded, and
            // attached as the single "customParams" query parameter.
            JSONObject customParams = new JSONObject();
            
            // Check if device doesn't support SDK
            boolean noSupport = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
            // The key is present only on SDK levels up to LOLLIPOP; newer devices omit it.
            if (noSupport) {
                customParams.put("neteasepay_sdk_no_support", noSupport ? 1 : 0);
            }
            
            // Add SDK version
            customParams.put("neteasepay_sdk_version", EpayHelper.getSdkVerisonName().replace("android", ""));
            
            // Add other parameters
            customParams.put("uni_transaction_id", uni_transaction_id);
            customParams.put("transid", transid);
            customParams.put("base_version", base_version);
            customParams.put("channel_version", channel_version);
            customParams.put("channel_uni_version", channel_uni_version);
            customParams.put("payLibVersion", UniPaymentSDK.getInstance().getVersion());
            customParams.put("payLibH5Version", UniPaymentSDK.getInstance().getPaymentStrategyVersion("H5"));
            
            // isMuMu is present only when true, as with the no-support flag.
            boolean isMuMu = DeviceInfoHelper.isMuMu();
            if (isMuMu) {
                customParams.put("isMuMu", isMuMu ? 1 : 0);
            }

            // Entries are added last, so a custom key such as "transid" overwrites the built-in
            // value; entries with empty keys or null values are skipped.
            if (urlCustomParams != null && !urlCustomParams.isEmpty()) {
                for (Map.Entry<String, String> entry : urlCustomParams.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        customParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            
            // Encode to Base64
            String customParamsStr = customParams.toString();
            String base64Params = android.util.Base64.encodeToString(customParamsStr.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            
            // URL encode
            String encodedParams = URLEncoder.encode(base64Params, "UTF-8");
            
            // Add to URL
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            uriBuilder.appendQueryParameter("customParams", encodedParams);
            
            String resultUrl = uriBuilder.build().toString();
            LogHelper.d(TAG, "Added customParams to URL: " + resultUrl);
            return resultUrl;
        } catch (Exception e) {
            // Any failure, including an unparseable url or a null version name, returns the
            // original url without customParams, so the page can still load.
            LogHelper.e(TAG, "Failed to add customParams to URL", e);
            return url;
        }
    }

    /**
     * Handle preload mode WebView
     * 
     * @param context Application context
     * @param webView WebView to preload
     * @param url URL to load
     * @param debug Debug mode
     * @param loadTimeout Timeout
     * @param preloadCallback Callback
     */
    public static void handlePreloadWebView(Context context, H5PayWebView webView, String url, 
                                           boolean debug, long loadTimeout, PreloadCallback preloadCallback) {
        // Validation failures report code -1 synchronously, before any logging event or thread
        // switch.
        if (webView == null || context == null || TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "Cannot preload WebView: invalid parameters");
            if (preloadCallback != null) {
                preloadCallback.onPreloadFailed(url, -1, "Cannot preload WebView: invalid parameters");
            }
            return;
        }
        
        try {
            webView.setDebugMode(debug);
            
            final String finalUrl = url;
            
            // Track preload start
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", finalUrl);
            jsonObj.put("step", "h5_pay_webview_preload_start");
            // The start event is reported before the load is scheduled, so it is logged even if
            // preloading later fails.
            H5PaymentClientLog.report(jsonObj.toString());
            
            // Configure WebView settings
            final WebViewConfig config = new WebViewConfig();
            config.setBackgroundColor("#000000,0.0");

            // WebView work must run on the main thread; off it the call is posted and runs later,
            // so errors thrown inside preloadWebView then escape this try block and its -4
            // callback.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Already on main thread
                webView.preloadWebView(context, finalUrl, config, loadTimeout, preloadCallback);
            } else {
                // Post to main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.preloadWebView(context, finalUrl, config, loadTimeout, preloadCallback);
                    }
                });
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Error during preload handling", e);
            if (preloadCallback != null) {
                preloadCallback.onPreloadFailed(url, -4, "Error during preload handling");
            }
        }
    }

    /**
     * Initialize upload map
     * 
     * @param context Application context
     * @param parseResult Parse result
     * @return Upload map
     */
    public static Map<String, Object> initializeUploadMap(Context context, PaymentRequestParseResult parseResult) {
        // Request params go in first, so the fixed keys below overwrite same-named request values;
        // for example a request "platform" becomes "ad".
        Map<String, Object> uploadMap = new HashMap<>();
        
        // Add request parameters
        if (parseResult.requestParams != null) {
            uploadMap.putAll(parseResult.requestParams);
        }
        
        // Add other parameters
        uploadMap.put("uni_transaction_id", parseResult.uni_transaction_id);
        uploadMap.put("transid", parseResult.transid);
        uploadMap.put("UDID", parseResult.udid);
        uploadMap.put("platform", "ad");
        uploadMap.put("packagename", context.getPackageName());
        uploadMap.put("payLibVersion", UniPaymentSDK.getInstance().getVersion());
        uploadMap.put("payLibH5Version", UniPaymentSDK.getInstance().getPaymentStrategyVersion("H5"));
        
        return uploadMap;
    }

    /**
     * Report WebView finish loading event
     * 
     * @param url URL
     * @param state State
     * @param loadFinishStartTime Start time
     * @param isPreloadMode Preload mode flag
     */
    public static void reportWebViewLoadFinish(String url, int state, long loadFinishStartTime, boolean isPreloadMode) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            jsonObj.put("state", state);
            // Elapsed milliseconds since the caller's start mark; start 1000 and now 1450 give
            // 450.
            jsonObj.put("elapse", System.currentTimeMillis() - loadFinishStartTime);
            
            // Only normal loads record preload_before, the DataManager flag showing whether a
            // preload happened earlier.
            if (isPreloadMode) {
                jsonObj.put("step", "h5_pay_webview_preload_finish");
            } else {
                jsonObj.put("step", "h5_pay_webview_load_finish");
                jsonObj.put("preload_before", DataManager.getInstance().isPreloaded());
            }
            
            H5PaymentClientLog.report(jsonObj.toString());
        } catch (Exception e) {
            // Reporting failures are only logged, so tracking never interrupts the payment flow.
            LogHelper.e(TAG, "Error reporting webview load finish", e);
        }
    }
}
