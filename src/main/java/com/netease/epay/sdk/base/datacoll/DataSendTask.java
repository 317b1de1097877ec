/*
 * Abstract base for background AsyncTasks that post data-collection payloads. Subclasses implement
 * doInBackground. dataPoints2request turns points into request text through LoghubUtil. sendRquest
 * encrypts that text and posts it over one shared OkHttpClient that gzips requests. HB_key and
 * postUrl are static and set by DataCollect.init, so every task uses the same key and endpoint.
 */
package com.netease.epay.sdk.base.datacoll;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.epay.brick.guard.LogUtil;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.netease.epay.sdk.base.okhttp.GzipRequestInterceptor;
import com.netease.epay.sdk.base.util.LoghubUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class DataSendTask<T> extends AsyncTask<T, Integer, String> {
    protected static String HB_key;

    protected static String postUrl = "https://datacollect.example";

    private static final MediaType contentType = MediaType.parse("text/plain; charset=UTF-8");

    /**
     * retry starts at 0 and the loop runs while retry is at most 1, so a send makes one attempt
     * plus one retry.
     */
    private static final int RETRY_MAX = 1;

    private static OkHttpClient sOkHttpClient;

    /**
     * This counter belongs to each task and is never reset. After two failures, a further
     * sendRquest on the same task makes no attempt and returns false.
     */
    private int retry = 0;

    DataSendTask() {
        // The first task builds the client, and every later task reuses it with the same timeouts.
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GzipRequestInterceptor(true))
                    .writeTimeout(12L, TimeUnit.SECONDS)
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS).build();
        }
    }

    // 获取请求json
    protected String dataPoints2request(DataPoint[] dps) {
        return LoghubUtil.buildData(dps);
    }

    protected boolean sendRquest(String wrapData) {
        // Without a key, nothing is sent and the call reports failure.
        if (TextUtils.isEmpty(HB_key)) {
            return false;
        }
        LogUtil.d("DataSendTask_wrapData:" + wrapData);
        String encyData = LoghubUtil.buildEncryptedData(wrapData);
        // An empty encryption result counts as failure, and no request is made.
        if (TextUtils.isEmpty(encyData)) {
            return false;
        }

        boolean isOk = false;

        Request.Builder builder = new Request.Builder();
        // The encrypted body goes out as UTF-8 text/plain, with JSON declared in the custom
        // X-Content-Type header.
        builder.addHeader("X-Content-Type", "application/json");
        builder.url(postUrl);
        RequestBody body = RequestBody.create(contentType, encyData);
        builder.post(body);
        Response response = null;
        while (retry <= RETRY_MAX) {
            try {
                // Each attempt builds a fresh call from the same builder and body.
                response = sOkHttpClient.newCall(builder.build()).execute();
                if (response != null) {
                    LogUtil.d("DataSendTask:code" + response.code() + "msg" + response.message());
                    isOk = response.isSuccessful();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d("DataSendTask:Exception:" + e.getMessage());
            } finally {
                // The finally block closes the response after each attempt. A non-2xx response and
                // an IOException both count as failed attempts and raise retry.
                if (response != null) {
                    response.close();
                }
                if (isOk) {
                    break;
                } else {
                    retry += 1;
                }
            }
        }
        return isOk;
    }
}
