/*
 * Sends the SDK's JSON API requests and delivers decoded results to callbacks on the UI thread,
 * while a loading indicator covers the request. The startRequest overloads show the loading when
 * asked, wrap the call in an EpayNetRequest and pass it to doRequest. doRequest adds the shared
 * headers and enqueues the call on one lazily built OkHttpClient. The OkHttp callback parses the
 * body through gsonConvert, resends a request whose body failed to parse, dismisses the loading,
 * and posts onSuccess or onFailure to the main thread. Static fields hold the shared setup (user
 * agent, parse callback, hostname verifier, interceptor, NPM manager, speed monitor) and are read
 * when the client is built or a header is added.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.netcookie.JavaNetCookieJar;
import com.netease.epay.sdk.base.network.security.SecurityChannelUtil;
import com.netease.epay.sdk.base.npm.NpmObserver;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import epay.screenshot.FeatureSwitchManager;
import epay.screenshot.NetworkSpeedMonitor;
import epay.screenshot.NpmDataCallback;
import epay.screenshot.NpmManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import org.json.JSONObject;

public class HttpClient {

    /**
     * Built once by buildUserAgent and reused for every request; it stays empty, and is rebuilt on
     * the next request, when building fails or no Context is given.
     */
    private static String userAgent;
    /**
     * Response header whose value is kept as serverRequestId and put into the HttpException reason
     * for non-2xx responses.
     */
    public static final String SERVER_REQUEST_ID = "X-Epay-RequestId";
    /**
     * Set through setParseCallback, which keeps the first instance of each callback class;
     * isCallbackNull reports whether one has been set.
     */
    static IParseCallback parseCallback;
    /**
     * Read only while the shared OkHttpClient is built, so setting it after the first request has
     * no effect.
     */
    private static HostnameVerifier hostnameVerifier;
    private static Interceptor sentryInterceptor;

    //开启半屏loading
    public static final int LOADING_SHOW = 1;
    //显示loading，结束时立即消失
    public static final int LOADING_SHOW_MISS_RN = 2;
    //不显示loading
    public static final int LOADING_NO = 0;
    /**
     * Created inside InstanceHolder.getClient, so registerNpmObserver and unRegisterNpmObserver do
     * nothing before the first request.
     */
    private static NpmManager npmManager;
    /**
     * Created the first time NPM is found enabled; until then isHighSpeedNetwork returns false.
     */
    private static NetworkSpeedMonitor speedMonitor;

    private static boolean checkNpmEnabled(Context context) {
        return FeatureSwitchManager.getInstance().isNpmEnabled(context);
    }

    /**
     * 添加公共头部
     */
    public static void addExtraHeadInfo(Request.Builder builder, Context context) {
        // A fresh UUID per call; a retried request is built again here, so each attempt gets its
        // own id, which the callbacks read back as clientRequestId.
        builder.addHeader("request-id", UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(BaseData.traceId))
            builder.addHeader("X-EPay-Tid", BaseData.traceId);
        // The cross id is sent only while a controller bus exists and the id is non-empty.
        if (ControllerRouter.getTheBus() != null && !TextUtils.isEmpty(BaseData.getCrosId()))
            builder.addHeader("X-CrosId", BaseData.getCrosId());

        // The user agent is built lazily on the first request that needs it, since building it
        // needs a Context.
        if (TextUtils.isEmpty(userAgent)) {
            buildUserAgent(context);
        }
        // The value is masked by validateHeader, because OkHttp rejects header values holding
        // control or non-ASCII characters.
        if (!TextUtils.isEmpty(userAgent))
            builder.addHeader("User-Agent", validateHeader(userAgent));

    }

    /**
     * 将整个okhttp3提到HttpClient内部，从而保证okhttp3单例
     */
    private static class InstanceHolder {
        /**
         * Shared by every request, cancelAll and sendSilentRequest; the holder class keeps a
         * single OkHttpClient for the process.
         */
        private static OkHttpClient client;

        /**
         * Double-checked locking on HttpClient.class builds the client once; the Application is
         * used only for the security channel interceptor and the NPM switch check, so a null
         * argument still returns the existing client.
         */
        static private OkHttpClient getClient(Application application) {
            if (client == null) {
                synchronized (HttpClient.class) {
                    if (client == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(40, TimeUnit.SECONDS)
                                .readTimeout(40, TimeUnit.SECONDS);
                        // Application interceptors run in the order they are added, so the sentry
                        // interceptor, when configured, sees the request before
                        // UrlSuffixInterceptor changes it.
                        if (sentryInterceptor != null)
                            builder.addInterceptor(sentryInterceptor);
                        builder.addInterceptor(new UrlSuffixInterceptor());
                        // Falls back to OkHttp's standard hostname check when no verifier was
                        // configured before this point.
                        final HostnameVerifier verifier = hostnameVerifier == null ? OkHostnameVerifier.INSTANCE : hostnameVerifier;
                        builder.hostnameVerifier(verifier);
                        // For two app id matches the client is limited to HTTP/1.1; every other
                        // app keeps OkHttp's default protocol list.
                        if (!TextUtils.isEmpty(BaseData.appId)) {
                            if ("com.netease.gl".equals(BaseData.appId) || BaseData.appId.contains("cbg")) {
                                builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
                            }
                        }
                        builder.cookieJar(new JavaNetCookieJar());
                        // Added as a network interceptor, so it runs on each request that goes to
                        // the wire, including redirects, after the application interceptors.
                        Interceptor securityChannelInterceptor = SecurityChannelUtil.securityChannelInterceptor(application);
                        if (securityChannelInterceptor != null)
                            builder.addNetworkInterceptor(securityChannelInterceptor);
                        // The NPM manager hooks into the builder before build(); each NPM report
                        // is logged as an "sdkOkhttpNpm" event at level 1.
                        npmManager = new NpmManager();
                        npmManager.attach(builder, new NpmDataCallback() {
                            @Override
                            public void onData(String data) {
                                SWBuilder swBuilder = new SWBuilder();
                                swBuilder.action("sdkOkhttpNpm")
                                        .errorDes(data);

                                swBuilder.setLevel(1);
                                PacManHelper.eat(swBuilder.build());
                            }
                        });
                        client = builder.build();
                    }
                }
            }
            // Checked on every call rather than only at build time, so NPM starts on the first
            // request made after its feature switch turns on; the speed monitor is created and
            // registered once.
            if (npmManager != null && !npmManager.isStarted()) {
                if (checkNpmEnabled(application)) {
                    npmManager.start();
                    if (speedMonitor == null) {
                        speedMonitor = new NetworkSpeedMonitor();
                        registerNpmObserver(speedMonitor);
                    }
                }
            }
            return client;
        }
    }

    /**
     * Takes the WebView default user agent, or the http.agent system property if that throws, then
     * appends package name, an optional dark_mode marker, app version name and code, and SDK
     * version name and code as space-separated name/value tokens.
     */
    private static void buildUserAgent(Context context) {
        StringBuilder uaStringBuilder = new StringBuilder();
        try {
            String defaultAgent = WebSettings.getDefaultUserAgent(context);
            uaStringBuilder.append(defaultAgent);
        } catch (Exception e) {

            String defaultUserAgent = System.getProperty("http.agent");
            uaStringBuilder.append(defaultUserAgent);

            e.printStackTrace();
        }

        // With no base agent nothing is stored, so the next request tries again.
        if (TextUtils.isEmpty(uaStringBuilder))
            return;

        if (context == null)
            return;

        try {

            uaStringBuilder.append(" ").append("epayAppId").append("/").append(context.getPackageName());
            if (LightDarkSupport.isDarkMode(context)) {
                uaStringBuilder.append(" ").append("dark_mode");
            }
            uaStringBuilder.append(" ").append("epayAppVersion").append("/").append(AppUtils.getAppVersionName(context))
                    .append(" ").append("epayAppVersionCode").append("/").append(AppUtils.getAppVersionCode(context))
                    .append(" ").append("epaySdkVersion").append("/").append("android7.13.2")
                    .append(" ").append("epaySdkVersionCode").append("/").append(12137);

            // Assigned only after every part has been appended; an exception while reading app
            // info leaves userAgent empty.
            userAgent = uaStringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every queued and running call on the shared client, silent requests included; calls
     * that have been cancelled reach their callbacks' onFailure.
     */
    public static void cancelAll() {
        InstanceHolder.getClient(null).dispatcher().cancelAll();
    }

    /**
     * Always shows the loading, so the request is sent with LOADING_SHOW and the loading is
     * dismissed with the normal delay afterwards.
     */
    public static <T> void startRequest(String url, JSONObject reqData, boolean isPost, FragmentActivity activity, INetCallback<T> callback) {
        //默认有loading
        LoadingHandler.getInstance().showLoading(activity, url);
        doRequest(new EpayNetRequest(url, isPost, reqData, null), activity, callback, LOADING_SHOW);
    }

    public static <T> void startRequest(String url, JSONObject reqData, boolean isPost, FragmentActivity activity, INetCallback<T> callback, boolean isShowLoading) {
        if (isShowLoading) {
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        doRequest(new EpayNetRequest(url, isPost, reqData, null), activity, callback, isShowLoading ? LOADING_SHOW : LOADING_NO);
    }

    /**
     * Both LOADING_SHOW (1) and LOADING_SHOW_MISS_RN (2) show the loading; the type decides only
     * how doRequest dismisses it, either after the delay or right away.
     */
    public static <T> void startRequest(String url, JSONObject reqData, boolean isPost, FragmentActivity activity, INetCallback<T> callback, int loadingType) {
        if (loadingType >= LOADING_SHOW) {
            //默认有loading
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        doRequest(new EpayNetRequest(url, isPost, reqData, null), activity, callback, loadingType);
    }

    public static <T> void startRequest(String url, JSONObject reqData, boolean isPost, FragmentActivity activity, INetCallback<T> callback, int reserved, int loadingType) {
        if (loadingType >= LOADING_SHOW) {
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        doRequest(new EpayNetRequest(url, isPost, reqData, null), activity, callback, loadingType);
    }

    /**
     * Request parameters come from the IParamsCallback instead of a ready JSONObject; loading
     * defaults to LOADING_SHOW.
     */
    public static <T> void startRequest(String url, IParamsCallback iParamsCallback, boolean isPost, FragmentActivity activity, INetCallback<T> callback) {
        //默认有loading
        startRequest(url, iParamsCallback, isPost, activity, callback, LOADING_SHOW);
    }

    public static <T> void startRequest(String url, IParamsCallback iParamsCallback, boolean isPost, FragmentActivity activity, INetCallback<T> callback, int loadingType) {
        if (loadingType >= LOADING_SHOW) {
            LoadingHandler.getInstance().showLoading(activity, url);
        }
        doRequest(new EpayNetRequest(url, isPost, null, iParamsCallback), activity, callback, loadingType);
    }

    /**
     * Also called again from the failure path to resend the same EpayNetRequest. Any exception
     * thrown while the call is built or enqueued is reported, and the loading is dismissed so it
     * cannot stay on screen; in that case the callback is never called.
     */
    static void doRequest(EpayNetRequest request, FragmentActivity activity, INetCallback callback, int loadingType) {
        //做个异常捕获切保护作用 另外需要保证有loading时loading一定会消失
        try {
            // Starts the speed timing for the URL; a retry calls this again for the same URL.
            SpeedManager.getInstance().onApiLoadStart(request.url);
            final INetCallback dispatchedCallback = callback;
            request.sentRequestAtMillis = System.currentTimeMillis();
            Request.Builder builder = new Request.Builder();
            // The EpayNetRequest is kept as the request tag so onResponse can read its reqParams
            // for InterceptorForEpayFlow.
            builder.url(SdkConfig.mergeUrl(request.url)).tag(request);
            addExtraHeadInfo(builder, activity);
            // A null activity passes a null Application; the existing client is still returned
            // once it has been built.
            InstanceHolder.getClient(activity == null ? null : activity.getApplication()).newCall(builder.build()).enqueue(new Callback() {
                // Kept per call so failure reasons and AbsNetCallback can carry the client and
                // server ids of the exchange.
                String serverRequestId;
                String clientRequestId;

                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException exception) {
                    // On failure only the client id is known, read back from the request-id header
                    // set in addExtraHeadInfo.
                    captureClientRequestId(call);
                    String appErrorCode;
                    String appErrorMessage;
                    // A message starting with FC0004 is how gsonConvert reports a body it could
                    // not parse; every other IOException, such as a timeout or a refused
                    // connection, becomes FC0002.
                    if (exception != null && exception.getMessage() != null && exception.getMessage().startsWith("FC0004")) {
                        appErrorCode = "FC0004";
                        appErrorMessage = "服务器返回数据有误";
                    } else {
                        appErrorCode = "FC0002";
                        appErrorMessage = "网络异常，请稍后再试";
                    }

                    LogUtil.e("HttpClient", "onFailure: %s", appErrorCode);
                    // A parse failure is resent after a 300 ms pause while request.canRetry()
                    // allows it; recordRetry counts the attempt. The same callback and loadingType
                    // are passed on, so the loading stays up until the final attempt ends.
                    if (("FC0004".equals(appErrorCode) || "000001".equals(appErrorCode)) && request.canRetry()) {
                        LogUtil.e("onFailure:retry http request");
                        request.recordRetry();

                        try {
                            // The pause blocks the OkHttp callback thread; if it is interrupted,
                            // the interrupt flag is set again so the thread keeps the signal.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            ExceptionUtil.handleException(e, "EP0149");
                            Thread.currentThread().interrupt();
                        }
                        doRequest(request, activity, dispatchedCallback, loadingType);
                        return;
                    }
                    // The loading is dismissed before the null-callback check, so a request with
                    // no callback still clears its loading.
                    if (dismissLoadingIfNeeded(activity, dispatchedCallback, loadingType))
                        return;

                    final String finalError = appErrorCode;
                    final String message = appErrorMessage;

                    // The id is handed over before posting, so AbsNetCallback subclasses can read
                    // it inside onFailure.
                    if (dispatchedCallback instanceof AbsNetCallback) {
                        ((AbsNetCallback) dispatchedCallback).clientRequestId = clientRequestId;
                    }
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            dispatchedCallback.onFailure(finalError, message,
                                    new NewBaseResponse(finalError, message), exception, call.request());
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response originRes) {
                    NewBaseResponse baseResponse;
                    // Both ids are captured first so that the error reason built below can include
                    // them.
                    captureClientRequestId(call);
                    captureServerRequestId(originRes);
                    HttpException exception = null;
                    JSONObject bodyForLog = null;
                    if (originRes != null) {
                        // A 2xx response is parsed; on an IOException the call goes through
                        // onFailure, which turns an FC0004 message into a retry.
                        if (originRes.isSuccessful()) {
                            try {
                                baseResponse = gsonConvert(request.url, originRes, dispatchedCallback);
                            } catch (IOException e) {
                                ExceptionUtil.handleException(e, "EP0148_P");
                                onFailure(call, e);
                                return;
                            }
                        } else {
                            // A non-2xx status becomes FC0003 with the status code in the message,
                            // for example a 502 gives the message ending in "：502"; the body is
                            // closed unread.
                            baseResponse = new NewBaseResponse("FC0003", "网络异常，请稍后再试：" + originRes.code());
                            String reason = "httpErrorCode_" + originRes.code() + " serverRequestId_" + serverRequestId + " clientRequestId_" + clientRequestId;
                            exception = new HttpException(reason);
                            LogUtil.e("HttpClient", "Response Error url=%s, %s", request.url, Log.getStackTraceString(exception));
                            originRes.close();
                        }
                        // The request parameters are taken from the tag so InterceptorForEpayFlow
                        // can see what was sent.
                        if (originRes.request() != null && originRes.request().tag() instanceof EpayNetRequest) {
                            bodyForLog = ((EpayNetRequest) originRes.request().tag()).reqParams;
                        }
                    } else {
                        baseResponse = new NewBaseResponse("FC0003", "网络异常，请稍后再试");
                        exception = new HttpException("okhttp3.Response is null");
                        LogUtil.e("HttpClient", "Response Error url:%s, %s", request.url, Log.getStackTraceString(exception));
                    }

                    final FragmentActivity finalActivity = activity;
                    final JSONObject finalReqData = bodyForLog;

                    // Returns here when there is no callback; gsonConvert has then already closed
                    // the response and returned null.
                    if (dismissLoadingIfNeeded(finalActivity, dispatchedCallback, loadingType))
                        return;

                    if (dispatchedCallback instanceof AbsNetCallback) {
                        ((AbsNetCallback) dispatchedCallback).clientRequestId = clientRequestId;
                    }
                    final HttpException finalException = exception;
                    final NewBaseResponse finalBaseResponse = baseResponse;
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            // A non-null exception marks an HTTP or null-response error and goes
                            // to onFailure with the FC0003 envelope; otherwise the flow
                            // interceptor sees the server's error code first and then onSuccess
                            // runs.
                            if (finalException != null) {
                                dispatchedCallback.onFailure(finalBaseResponse.appErrorCode, finalBaseResponse.appErrorDesc,
                                        finalBaseResponse, finalException, call.request());
                            } else {
                                new InterceptorForEpayFlow().intercept(request.url, finalBaseResponse.appErrorCode,
                                        finalBaseResponse.appErrorDesc, finalActivity, finalReqData);
                                dispatchedCallback.onSuccess(finalBaseResponse);
                            }
                        }
                    });
                }

                // Set once per callback object; later calls keep the first value.
                private void captureClientRequestId(Call call) {
                    if (clientRequestId == null && call != null && call.request() != null) {
                        clientRequestId = call.request().header("request-id");
                    }
                }

                // Overwritten on each response; stays null if the header is absent.
                private void captureServerRequestId(Response response) {
                    if (response == null) {
                        return;
                    }
                    Headers headers = response.headers();
                    if (headers != null) {
                        serverRequestId = headers.get(SERVER_REQUEST_ID);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0147_P");
            if (loadingType == LOADING_SHOW)
                LoadingHandler.getInstance().dismissLoading(activity);
            else if (loadingType == LOADING_SHOW_MISS_RN)
                LoadingHandler.getInstance().dismissRightNow(activity);
        }
    }

    /**
     * Dismisses according to loadingType (1 after a short delay, 2 right away, 0 not at all) and
     * returns true when there is no callback to notify, which tells the caller to stop.
     */
    static boolean dismissLoadingIfNeeded(FragmentActivity activity, INetCallback dispatchedCallback, int loadingType) {
        if (loadingType == LOADING_SHOW)
            LoadingHandler.getInstance().dismissLoading(activity);
        else if (loadingType == LOADING_SHOW_MISS_RN)
            LoadingHandler.getInstance().dismissRightNow(activity);
        if (dispatchedCallback == null) {
            return true;
        }
        return false;
    }

    /**
     * Example: '\t' (0x09) is allowed, while '\n' (0x0A), DEL (0x7F) and any non-ASCII character
     * such as 'é' (0xE9) are rejected.
     */
    private static boolean isInvalidHeaderChar(char c) {
        return (c <= 0x1F && c != 0x09) || // Disallows CTLs other than HTAB (\t)
                c >= 0x7F; // Disallows DEL (0x7F)
    }

    /**
     * Copies value into out, putting one '*' in place of each invalid character, so "ab\ncd"
     * becomes "ab*cd" and the length stays the same.
     */
    private static void appendMaskedHeader(String value, StringBuilder out) {
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (isInvalidHeaderChar(c)) {
                out.append('*');
            } else {
                out.append(c);
            }
        }
    }

    /**
     * Returns null or an empty value unchanged; if masking throws, the part copied so far is
     * returned after the error is reported.
     */
    public static String validateHeader(@NonNull String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        final StringBuilder sb = new StringBuilder();
        try {
            appendMaskedHeader(value, sb);
        } catch (Exception exception) {
            ExceptionUtil.handleException(exception, "EP0151");
        }
        return sb.toString();
    }

    /**
     * A callback whose class differs from the stored one replaces it; a second instance of the
     * same class is ignored, so the first instance of a class stays in use.
     */
    public static void setParseCallback(IParseCallback callback) {
        // Add shortcut to avoid duplicate setting.
        if ((parseCallback == null) || (parseCallback.getClass() != callback.getClass())) {
            parseCallback = callback;
        }
    }

    public static boolean isCallbackNull() {
        if (parseCallback == null)
            return true;
        return false;
    }

    /**
     * Returns null and closes the response when there is no callback. Otherwise the decoded body
     * is parsed twice: once as the NewBaseResponse envelope and once as the callback's result
     * type, which goes into baseRes.result. Any parse error is rethrown as an IOException whose
     * message starts with FC0004.
     */
    public static <T> NewBaseResponse gsonConvert(String url, final Response res, INetCallback<T> callback) throws IOException {
        if (callback == null) {
            if (res != null)
                res.close();
            return null;
        }
        // The body is read and decoded here; the raw string is reused for every parse below and
        // for the error message.
        String responseBody = Base64DataConverter.convert(url, res);
        try {
            NewBaseResponse baseRes;
            Gson gson = SdkGson.getGson();
            TypeAdapter<NewBaseResponse> baseResTypeAdapter = gson.getAdapter(NewBaseResponse.class);
            baseRes = baseResTypeAdapter.fromJson(responseBody);
            // Runs before the result is parsed, so tracking data is kept even when the result type
            // fails to parse.
            saveEventTrackingMap(responseBody, url);
            // The result type is chosen in this order: the callback's own onBodyJson result, then
            // targetResponseClass, then the first type argument of the callback's generic
            // superclass or, failing that, of its first generic interface.
            T result = callback.onBodyJson(responseBody);
            if (result != null) {
                baseRes.result = result;
            } else {
                final Class<T> clz = callback.targetResponseClass();
                if (clz != null) {
                    TypeAdapter<T> typeAdapter = gson.getAdapter(clz);
                    baseRes.result = typeAdapter.fromJson(responseBody);
                } else {
                    // Example: for new AbsNetCallback<Foo>() {...} the superclass is
                    // AbsNetCallback<Foo>, so Foo is parsed; a callback class without type
                    // arguments leaves result null.
                    Type superClassType = callback.getClass().getGenericSuperclass();
                    if (!(superClassType instanceof ParameterizedType) && callback.getClass().getGenericInterfaces().length >= 1) {
                        superClassType = callback.getClass().getGenericInterfaces()[0];
                    }
                    Type type = null;
                    if (superClassType instanceof ParameterizedType
                            && (((ParameterizedType) superClassType).getActualTypeArguments().length >= 1)) {
                        type = (((ParameterizedType) superClassType).getActualTypeArguments())[0];
                    }
                    if (type != null) {
                        TypeAdapter<T> typeAdapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(type));
                        baseRes.result = typeAdapter.fromJson(responseBody);
                    }
                }
            }
            return baseRes;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0150");
            // The FC0004 prefix is what onFailure checks to choose the FC0004 error code and the
            // retry.
            throw new IOException("FC0004" + ":" + url + ":" + responseBody, e);
        }
    }

    /**
     * Applies only when AppUtils.isEpayApp is true, and only if called before the shared client is
     * first built.
     */
    @Deprecated
    public static void configureHostnameVerifier(Context context, HostnameVerifier lizard) {
        if (AppUtils.isEpayApp(context)) {
            hostnameVerifier = lizard;
        }
    }

    /**
     * Applies only when AppUtils.isEpayApp is true; the interceptor is added only if this runs
     * before the first request builds the shared client.
     */
    @Deprecated
    public static void configSentryPerformanceInterceptor(Context context, Interceptor sentryInterceptor) {
        if (AppUtils.isEpayApp(context)) {
            HttpClient.sentryInterceptor = sentryInterceptor;
        }
    }

    /**
     * A request with no loading, no retry and no speed tracking. Failures are reported on the
     * OkHttp thread, while success is posted to the UI thread after responseConvertor has parsed
     * the decoded body.
     */
    public static <T> void sendSilentRequest(Activity activity, final EpayNetRequest request, final SilentCallback<T> callback) {
        request.sentRequestAtMillis = System.currentTimeMillis();
        Request.Builder builder = new Request.Builder();
        builder.url(SdkConfig.mergeUrl(request.url)).tag(request);
        addExtraHeadInfo(builder, activity);
        OkHttpClient client = null;
        if (activity != null && activity.getApplication() != null) {
            client = InstanceHolder.getClient(activity.getApplication());
        } else {
            client = InstanceHolder.getClient(null);
        }
        client.newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @Nullable IOException e) {
                        // A null exception and a null response get their own codes, so each
                        // failure path has a distinct code.
                        if (e != null) {
                            e.printStackTrace();
                            callback.onFailure("FC001D", e.getMessage());
                        } else {
                            callback.onFailure("FC001E", "silent request http error");
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (response != null && response.isSuccessful()) {
                            String responseBody = Base64DataConverter.convert(request.url, response);
                            try {
                                // Conversion runs on the OkHttp thread; any Throwable from it,
                                // errors included, becomes FC001C with its message.
                                final T t = callback.responseConvertor().convert(responseBody);
                                UIDispatcher.runOnUiThread(null, new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(t);
                                    }
                                });
                            } catch (Throwable t) {
                                callback.onFailure("FC001C", t.getMessage());
                            }
                        } else {
                            if (response == null)
                                callback.onFailure("FC001F", "silent request http error");
                            else {
                                // The body is closed before the failure is reported; the message
                                // is the Response's toString, not its body.
                                response.close();
                                callback.onFailure("FC001B", response.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Observers are added only once the client exists, since npmManager is created there.
     */
    public static void registerNpmObserver(NpmObserver npmObserver) {
        if (npmManager != null)
            npmManager.addObserver(npmObserver);
    }

    public static void unRegisterNpmObserver(NpmObserver npmObserver) {
        if (npmManager != null) {
            npmManager.removeObserver(npmObserver);
        }
    }

    /**
     * False until NPM has been enabled and the monitor created; after that the monitor's own
     * result is returned.
     */
    public static boolean isHighSpeedNetwork() {
        if (speedMonitor == null) {
            return false;
        }
        return speedMonitor.isHighSpeed();
    }

    /**
     * Replaces BaseData.eventTrackingMap only with a non-empty map parsed from the body's
     * eventTrackingMap field; a missing or empty field leaves the previous map in place.
     */
    private static void saveEventTrackingMap(String responseBody, String url) {
        try {
            String eventTrackingMapJson = new JSONObject(responseBody).
                    optString("eventTrackingMap");
            if (TextUtils.isEmpty(eventTrackingMapJson)) {
                return;
            }
            Type mapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Gson gson = SdkGson.getGson();
            Map<String, Object> map = gson.fromJson(eventTrackingMapJson, mapType);
            if (map != null && !map.isEmpty()) {
                BaseData.eventTrackingMap = map;
            }
        } catch (Exception e) {
            // Parse errors are reported with the URL and body and are not thrown, so a bad
            // tracking field never fails the request.
            ExceptionUtil.uploadSentry("EP1959", "url:" + url + ",jsonResponse:" + responseBody);
        }
    }
}
