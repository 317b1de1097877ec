/*
 * Runs a configurable network connectivity probe and reports the result to a caller-supplied
 * callback. check reads the static BaseData.sCfgData each time. When the config is missing, its
 * type is "protect", or its URL or regex is empty, check answers 200 with null data at once, on
 * the calling thread. Otherwise it sends a GET through one lazily built, shared OkHttpClient and
 * reports from OkHttp's callback thread. A successful response body goes through parseBody, which
 * turns regex matches into key/value pairs. Network errors and non-2xx responses are reported with
 * their own codes and maps.
 */
package com.netease.epay.sdk.base.monitor.tools;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NsTools {

    /**
     * Built once by getOkHttpClient and reused by every later check, so the timeouts configured
     * when it is first built stay in force afterwards.
     */
    private static OkHttpClient okHttpClient;

    public interface CheckCallback {
        /**
         * httpCode is -1 for a transport failure and the HTTP status otherwise. data is null only
         * when the probe was skipped, and a map (possibly empty) when a request was made.
         */
        void onData(int httpCode, Map<String, String> data);
    }

    public static void check(final CheckCallback callback) {
        if (callback == null) {
            LogUtil.w("NetMon", "NsTools callback is null");
            return;
        }
        
        // Skipped probes report the same 200 a passing probe would, so callers must use the null
        // data to tell them apart.
        if (BaseData.sCfgData == null) {
            // 如果配置未加载，默认通过检测
            LogUtil.d("NetMon", "NsTools: BaseData.sCfgData is null, returning success");
            callback.onData(200, null);
            return;
        }
        if (BaseData.sCfgData.h5CNsToolConfig == null) {
            // 如果配置未加载，默认通过检测
            LogUtil.d("NetMon", "NsTools: h5CNsToolConfig is null, returning success");
            callback.onData(200, null);
            return;
        }
        // TextUtils.equals is null-safe, so a null type does not match and the probe goes ahead.
        if (TextUtils.equals(BaseData.sCfgData.h5CNsToolConfig.type, "protect")) {
            LogUtil.d("NetMon", "NsTools: type is PROTECT, returning success");
            callback.onData(200, null);
            return;
        }

        final DemoteCfgData.H5CNsToolConfig h5CNsToolConfig = BaseData.sCfgData.h5CNsToolConfig;
        final String regex = h5CNsToolConfig.resultParseRegex;
        final String url = h5CNsToolConfig.nsToolUrl;
        
        // Both values are required; for example, a URL with an empty regex still returns 200 with
        // null data and sends no request.
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(url)) {
            LogUtil.d("NetMon", String.format("NsTools: missing config - regex: %s, url: %s",
                    TextUtils.isEmpty(regex) ? "empty" : "ok",
                    TextUtils.isEmpty(url) ? "empty" : "ok"));
            callback.onData(200, null);
            return;
        }

        // 发起连通性测试
        LogUtil.d("NetMon", String.format("NsTools: starting request to %s", url));
        Request request = new Request.Builder().url(url).build();
        // enqueue returns immediately, and onFailure/onResponse later run on an OkHttp worker
        // thread, so the callback must not assume the caller's thread.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w("NetMon", e, "NsTools request failed");
                Map<String, String> data = new HashMap<>();
                // Without an exception the map stays empty. Otherwise it carries the message under
                // NSTEX and the full stack trace under NSTTrace.
                if (e != null) {
                    data.put("NSTEX", e.getMessage());
                    data.put("NSTTrace", Log.getStackTraceString(e));
                }
                callback.onData(-1, data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean isSuccessful = response.isSuccessful();
                int statusCode = response.code();
                LogUtil.d("NetMon", String.format("NsTools response: code=%d, successful=%s", statusCode, isSuccessful));
                
                if (isSuccessful) {
                    // 请求成功，解析响应正文
                    Map<String, String> data = parseBody(regex, response);
                    LogUtil.d("NetMon", String.format("NsTools parsed %d data entries", data != null ? data.size() : 0));
                    callback.onData(statusCode, data);
                } else {
                    // 请求失败
                    LogUtil.w("NetMon", String.format("NsTools unsuccessful response: %d", statusCode));
                    // The body is not read here, so it is closed to release the connection. The
                    // empty map still marks this as a request that was made.
                    response.close();
                    callback.onData(statusCode, new HashMap<>());
                }
            }
        });
    }

    /**
     * Each find() match adds group 1 as the key and group 2 as the value, and a repeated key keeps
     * the last value. For example, "(\w+)=(\w+)" over "a=1;b=2" gives {a=1, b=2}. Any exception is
     * caught, and the entries collected up to that point are returned.
     */
    private static Map<String, String> parseBody(String regex, Response response) {
        Map<String, String> data = new HashMap<>();
        try {
            ResponseBody body = response.body();
            if (body == null) {
                LogUtil.w("NetMon", "NsTools response body is null");
                return data;
            }
            
            // string() buffers the whole body in memory before matching starts.
            String content = body.string();
            LogUtil.d("NetMon", String.format("NsTools parsing response body with regex: %s", regex));
            
            // The pattern is compiled on every call. An invalid regex throws
            // PatternSyntaxException, which the catch below turns into an empty result.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            int matchCount = 0;
            while (matcher.find()) {
                // A pattern with fewer than two capture groups can still match but adds nothing to
                // the map.
                if (matcher.groupCount() >= 2) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    data.put(key, value);
                    matchCount++;
                    LogUtil.d("NetMon", String.format("NsTools matched: %s = %s", key, value));
                }
            }
            LogUtil.d("NetMon", String.format("NsTools parsing completed: %d matches found", matchCount));
        } catch (Exception e) {
            LogUtil.w("NetMon", e, "NsTools parseBody failed");
        }
        return data;
    }

    /**
     * synchronized so that threads racing on the first call cannot build two clients.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (null == okHttpClient) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(getConnectTimeout(), TimeUnit.SECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.SECONDS)
                    .build();
        }

        return okHttpClient;
    }

    /**
     * Starts at 3 seconds, and only a positive configured value replaces it, so 0 or -1 keeps 3.
     * It is read only when the client is first built.
     */
    private static int getConnectTimeout() {
        int connectTimeout = 3;
        if (BaseData.sCfgData != null && BaseData.sCfgData.h5CNsToolConfig != null) {
            if (BaseData.sCfgData.h5CNsToolConfig.connectTimeoutSeconds > 0) {
                connectTimeout = BaseData.sCfgData.h5CNsToolConfig.connectTimeoutSeconds;
            }
        }
        return connectTimeout;
    }

    /**
     * Works the same way with a default of 5 seconds.
     */
    private static int getReadTimeout() {
        int readTimeout = 5;
        if (BaseData.sCfgData != null && BaseData.sCfgData.h5CNsToolConfig != null) {
            if (BaseData.sCfgData.h5CNsToolConfig.readTimeoutSeconds > 0) {
                readTimeout = BaseData.sCfgData.h5CNsToolConfig.readTimeoutSeconds;
            }
        }
        return readTimeout;
    }
}
