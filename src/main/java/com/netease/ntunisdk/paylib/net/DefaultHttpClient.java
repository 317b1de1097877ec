/*
 * Posts a JSON body with HttpURLConnection on one background thread shared by every instance, so
 * requests run one at a time in submission order. The worker calls onFinish exactly once per
 * request on that thread. It passes the UTF-8 body of a 2xx response, or null for any other status
 * or exception. onProgressUpdate is never called here.
 */
package com.netease.ntunisdk.paylib.net;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HttpURLConnection on one background thread. The callback gets the body of a 2xx answer, else
 * null.
 */
public class DefaultHttpClient implements PaymentHttpClient {
    private static final String TAG = "DefaultHttpClient";
    private static final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void postWithBody(final String url, final Map<String, String> headers, final String body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, and the exception
                    // turns into a null result.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Set before the caller's headers, so a caller header of the same name
                    // replaces it.
                    connection.setRequestProperty("Content-Type", "application/json");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null body is sent as an empty POST.
                        out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Integer division groups statuses by hundred: 204 gives 2 and its body is
                    // read, while 304 or 500 give 3 or 5 and leave result null.
                    if (connection.getResponseCode() / 100 == 2) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                content.write(buffer, 0, n);
                            }
                        }
                        result = content.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // A failure is only logged here, and result stays null for the callback.
                    LogHelper.e(TAG, "post " + url + " failed: " + e.getMessage());
                }
                // Outside the try, so the callback runs after both success and failure. An
                // exception it throws escapes to the executor's thread.
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }
}
