/*
 * Handles H5 payment requests in one of two modes, chosen by H5PayHelper.parsePaymentRequest. In
 * preload mode it builds and loads a WebView kept in this instance and reports the load outcome
 * straight to the callback. Otherwise it packs the request into an Intent, registers the callback
 * with CallbackManager and starts UniH5PayActivity on the main thread. The preload WebView is the
 * only state kept between calls: each preload replaces it and release() destroys it.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;

/**
 * H5 支付策略实现。
 *
 * <p>负责处理 H5 支付请求：
 * <ul>
 *     <li>预加载模式：内部预加载 WebView，完成后回调结果；</li>
 *     <li>普通模式：将请求参数序列化为字节数组，封装为 PaymentRequest，通过 Intent 启动 UniH5PayActivity。</li>
 * </ul>
 */
public class H5PayStrategy extends PaymentStrategyWrapper<H5PayParams> {

    private static final String TAG = "H5PayStrategy";
    private static final int VERSIONCODE = 106;
    private static final String VERSION = "1.0.6";
    
    // 预加载相关字段
    private H5PayWebView preloadWebView;

    public H5PayStrategy(PaymentConfig config) {
        super(config);
    }

    /**
     * The call is rejected when context or request is null. When a callback is given, the params,
     * their toRequestParams() map and that map's "url" entry must also be present and non-empty,
     * and a failed check is reported as requestParamsIsNull. Without a callback the rejection is
     * silent.
     */
    @Override
    public void pay(Context context, PaymentRequest<H5PayParams> request, PaymentCallback callback) {
        // 没有回调时即使缺少 url 也继续处理
        if(context == null || request == null || (callback != null && !(request.getParams() != null && request.getParams().toRequestParams()!=null && !TextUtils.isEmpty(request.getParams().toRequestParams().get("url"))))){
            if(callback != null){
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }
        // 1. 解析请求参数，判断是否为预加载模式
        H5PayHelper.PaymentRequestParseResult parseResult = H5PayHelper.parsePaymentRequest(context, request);
        // The preload path gets the application context, since the WebView it builds is kept in a
        // field after this call returns.
        if (parseResult.isPreloadMode) {
            // 预加载模式：内部处理预加载，不需要启动新页面
            handlePreloadRequest(context.getApplicationContext(), request, callback, parseResult);
            return;
        }
        // 2. 普通模式：构建Intent参数并启动H5支付Activity
        Intent intent = new Intent(context, UniH5PayActivity.class);
        // Only this id goes into the Intent, as "paymentCallbackId", not the callback itself; it
        // is null when no callback is given.
        String  callbackId = callback != null ?
                CallbackManager.getInstance().registerCallback(callback) : null;

        // 尝试序列化PaymentRequest，如果失败则直接以Parcelable传递
        Parcel parcel = Parcel.obtain();
        // The request normally travels as marshalled bytes under "h5_payment_request_bytes". If
        // writing or marshalling throws, it goes as a Parcelable under "h5_payment_request"
        // instead.
        try {
            request.writeToParcel(parcel, 0);
            intent.putExtra("h5_payment_request_bytes", parcel.marshall());
        } catch (Exception e) {
            // 序列化失败，记录日志
            LogHelper.e(TAG, "Failed to marshall PaymentRequest, fallback to Parcelable", e);
            // 将请求对象直接作为Parcelable添加到Intent
            intent.putExtra("h5_payment_request", request);
        } finally {
            parcel.recycle();
        }
        // 传递 debug 标记与 callbackId
        intent.putExtra("isDebug", isDebug());
        intent.putExtra("paymentCallbackId", callbackId);

        // Called on the main thread, the activity starts at once. From any other thread the start
        // is posted to the main looper, and pay returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()){
            HookManager.startActivity(context, intent);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HookManager.startActivity(context, intent);
                }
            });
        }
    }

    /**
     * 处理预加载请求
     *
     * @param context 上下文
     * @param request 支付请求
     * @param callback 回调
     * @param parseResult 解析结果
     */
    private void handlePreloadRequest(Context context, PaymentRequest<H5PayParams> request, PaymentCallback callback, H5PayHelper.PaymentRequestParseResult parseResult) {
        // Exceptions while building, configuring or loading the WebView are logged and reported as
        // unknownError. The load outcome itself comes through the PreloadCallback.
        try {
            LogHelper.d(TAG, "Starting preload WebView");
            
            // 检查 URL 是否为空
            if (TextUtils.isEmpty(parseResult.url)) {
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("URL is empty"));
                }
                return;
            }
            
            // 销毁旧的预加载WebView并重新创建
            if(this.preloadWebView != null){
                this.preloadWebView.onDestroy();
            }
            // After this, init merges this request's fields into the static map shared by every
            // H5PaymentClientLog report.
            this.preloadWebView = new H5PayWebView();

            // 数据上报
            H5PaymentClientLog.init(H5PayHelper.initializeUploadMap(context,parseResult));

            // 配置WebView
            H5PayHelper.configureWebViewUserAgent(this.preloadWebView,context,parseResult.gameid,parseResult.channel,context.getPackageName(),parseResult.udid);
            // 拼接URL并设置给WebView
            String finalUrl = H5PayHelper.addCustomParams(parseResult.url, parseResult.uni_transaction_id, parseResult.transid, parseResult.base_version, 
                parseResult.channel_version, parseResult.channel_uni_version, parseResult.urlCustomParams);
            // Success maps to paymentSuccess, and failure maps to h5LoadFailError with the error
            // text. The timeout and debug flag are passed through.
            H5PayHelper.handlePreloadWebView(context, this.preloadWebView,finalUrl,isDebug(),parseResult.loadTimeout,new PreloadCallback() {
                @Override
                public void onPreloadSuccess(String url, long loadTime) {
                    if (callback != null) {
                        callback.onSuccess(PaymentResult.paymentSuccess("预加载成功"));
                    }
                }

                @Override
                public void onPreloadFailed(String url, int errorCode, String error) {
                    if (callback != null) {
                        callback.onFailure(ErrorResult.h5LoadFailError("预加载失败:"+error));
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.e(TAG, "Error during preload", e);
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("Error during preload: " + e.getMessage()));
            }
        }
    }

    @Override
    public String getVersion() {
        return VERSION;
    }
    
    /**
     * 释放资源，包括销毁WebView
     */
    @Override
    public void release() {

        // Nulling the field makes a second release a no-op and keeps the next preload from calling
        // onDestroy() on this WebView again.
        if (preloadWebView != null) {
            preloadWebView.onDestroy();
            preloadWebView = null;
        }
    }

}
