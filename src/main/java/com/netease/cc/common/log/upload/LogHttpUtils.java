/*
 * Blocking HTTP helpers over one shared OkHttp client, used by the log upload to GET the upload
 * info, PUT the zip file and POST JSON. Each method runs its call on the calling thread with
 * execute and then reports through the given LogJsonCallBack. A parsed response goes to onResponse
 * with its status. Any exception, including one thrown by the callback itself, goes to onError
 * with the status seen so far. The Call that is returned has already completed.
 */
package com.netease.cc.common.log.upload;

import com.netease.cc.common.log.CLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogHttpUtils {
    private static final String TAG = "cc-log-LogHttpUtils";

    /**
     * Eager singleton. Every method fetches the client through it, so all requests share one
     * OkHttpClient and its connection pool.
     */
    private final static LogHttpUtils INSTANCE = new LogHttpUtils();

    public static LogHttpUtils get() {
        return INSTANCE;
    }

    private OkHttpClient mOkHttpClient = null;
    private static MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");


    /**
     * Created on first use with 60-second call, read and write timeouts. The call timeout limits
     * the whole request, including sending and reading bodies.
     */
    public OkHttpClient buildHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .callTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();
        }

        return mOkHttpClient;
    }

    /**
     * get 方式
     *
     * @param url
     * @param callBack
     * @return Call
     */
    public Call get(String url, LogJsonCallBack callBack) {
        OkHttpClient okHttpClient = LogHttpUtils.get().buildHttpClient();
        CLog.d(TAG, "get,request url=" + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);

        // Stays -1 when execute throws before any response arrives. So onError gets -1 for network
        // failures and the real code when parsing or onResponse fails.
        int responseCode = -1;
        try {
            Response response = call.execute();
            responseCode = response.code();
            if (callBack != null) {
                // Non-2xx responses are not treated as errors here. The status code goes to
                // onResponse along with whatever parseNetworkResponse returns.
                Object object = callBack.parseNetworkResponse(response, 0);
                callBack.onResponse(object, responseCode);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onError(e, responseCode);
            }
            CLog.e(TAG, "handle get Exception=" + e);
        }

        return call;
    }

    /**
     * Returns null for a null or empty map, and uploadFile then falls back to empty headers.
     */
    protected Headers appendHeaders(Map<String, String> params) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (params == null || params.isEmpty()) {
            return null;
        }

        for (String key : params.keySet()) {
            String value = params.get(key);
            // Values are cleaned first because OkHttp rejects header values that contain control
            // or non-ASCII characters.
            String encodeValue = getValueEncoded(value);
            headerBuilder.add(key, encodeValue);
            if (!encodeValue.equals(value)) {
                CLog.i(TAG, String.format("appendHeaders(), key:%s, encode value:%s ==> %s", key, value, encodeValue));
            }
        }

        return headerBuilder.build();
    }

    private String getValueEncoded(String value) {
        if (value == null) {
            // A null value becomes the literal text "null" rather than being dropped.
            return "null";
        }

        // Line feeds are removed outright. Other control characters, such as carriage returns and
        // tabs, trigger encoding below.
        String newValue = value.replace("\n", "");

        final int len = newValue.length();
        for (int i = 0; i < len; i++) {
            char c = newValue.charAt(i);
            // The first character outside printable ASCII switches the whole value to UTF-8 URL
            // encoding, so spaces also turn into "+". For example, "a é" becomes "a+%C3%A9", while
            // "abc" is returned unchanged. If encoding throws, the loop carries on and the value
            // is returned with only line feeds removed.
            if (c <= '\u001F' || c >= '\u007F') {
                try {
                    return URLEncoder.encode(newValue, "UTF-8");
                } catch (Exception e) {
                    CLog.w(TAG, String.format("getValueEncoded %s failed!", value), e);
                }
            }
        }

        return newValue;
    }

    /**
     * put 上传文件
     *
     * @param url
     * @param file
     * @param logJsonCallBack
     * @return
     */
    public Call uploadFile(String url, File file, Map<String, String> params, LogJsonCallBack logJsonCallBack) {
        OkHttpClient okHttpClient = LogHttpUtils.get().buildHttpClient();
        CLog.d(TAG, "upload file,request url=" + url);
        CLog.d(TAG, "upload file =" + file);

        String contentType = "application/zip";
        // The body streams the file's bytes with a zip content type, whatever the file actually
        // holds.
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
        Headers headers = appendHeaders(params);
        Request request = new Request.Builder()
                .url(url)
                .headers(headers != null ? headers : new Headers.Builder().build())
                .put(fileBody)
                .build();
        Call call = okHttpClient.newCall(request);

        int responseCode = -1;
        try {
            Response response = call.execute();
            responseCode = response.code();
            ResponseBody responseBody = response.body();
            // The body is read only so it can be logged. The callback receives null as its object,
            // so upload callbacks can rely only on responseCode.
            CLog.d(TAG, "handle upload Response str =" + (responseBody != null ? responseBody.string() : ""));
            if (logJsonCallBack != null) {
                logJsonCallBack.onResponse(null, responseCode);
            }
        } catch (Exception e) {
            CLog.e(TAG, "handle upload error=" + e);
            if (logJsonCallBack != null) {
                logJsonCallBack.onError(e, responseCode);
            }
        }
        return call;
    }

    /**
     * post 提交 json
     *
     * @param url
     * @param json
     * @return Call
     */
    public Call post(String url, String json, LogJsonCallBack logJsonCallBack) {
        OkHttpClient okHttpClient = LogHttpUtils.get().buildHttpClient();
        CLog.d(TAG, "post,request url=" + url);

        // The JSON string is sent unchanged as the body, with UTF-8 declared in its content type.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);

        int responseCode = -1;
        try {
            Response response = call.execute();
            responseCode = response.code();
            if (logJsonCallBack != null) {
                Object object = logJsonCallBack.parseNetworkResponse(response, 0);
                logJsonCallBack.onResponse(object, responseCode);
            }
        } catch (Exception e) {
            CLog.e(TAG, "handle post error=" + e);
            if (logJsonCallBack != null) {
                logJsonCallBack.onError(e, responseCode);
            }
        }
        return call;
    }
}
