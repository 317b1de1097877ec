/*
 * Sends HTTP requests through named queues: getInstance gives every caller of a name the same
 * queue. That queue's single worker thread sends its items one at a time, in the order they were
 * added. send builds the connection from a QueueItem, retries on exceptions, then passes the
 * answer to the item's callback, which may requeue the item.
 */
package com.netease.ntunisdk.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Named queues of HTTP requests: each queue sends its items one after another on its own thread. */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final int TIMEOUT_MS = 15000;
    /**
     * Guarded by the synchronized getInstance; entries are never removed, so each name keeps its
     * queue and worker thread for the life of the process.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();

    private final ExecutorService executor;

    private HTTPQueue(final String name) {
        // One worker thread per queue, named after it, so items of one queue never run at the same
        // time.
        executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "HTTPQueue-" + name));
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void addItem(final QueueItem item) {
        executor.execute(() -> send(item));
    }

    /**
     * Sends the item, again while it fails or its callback asks for it and retries are left. The callback runs on the
     * queue's thread when bSync is set, else on the main thread.
     */
    private void send(final QueueItem item) {
        int code = 0;
        String result = null;
        Throwable failure = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(item.method);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (item.body != null) {
                // A Content-Type the caller set through setHeaders wins over the one that setBody
                // chose.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", item.contentType);
                }
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body);
                }
            }
            code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so the
            // error stream is read instead and the error body reaches the callback as a normal
            // result.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // A missing stream gives "" rather than null, so null is kept for requests that threw.
            result = in == null ? "" : read(in);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, item.url + ": " + e);
            failure = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Only exceptions retry here, at once on this thread; an HTTP 500 with a body is a result.
        // With leftRetry 2, failures take it to 1, 0 and then -1, so the request goes out three
        // times before the callback gets null.
        if (failure != null && item.leftRetry-- > 0) {
            send(item);
            return;
        }
        final int responseCode = code;
        final String answer = result;
        final Throwable throwable = failure;
        Runnable deliver = () -> {
            if (item.callback == null) {
                return;
            }
            // These fields are filled before processResult so it can read them; responseCode stays
            // 0 when the request threw.
            if (item.callback instanceof HTTPCallbackExt) {
                ((HTTPCallbackExt) item.callback).responseCode = responseCode;
                ((HTTPCallbackExt) item.callback).throwable = throwable;
            }
            // A callback asking for a retry spends the same counter, and the item goes to the back
            // of its queue, behind any items added meanwhile.
            if (item.callback.processResult(answer, item.transParam) && item.leftRetry-- > 0) {
                addItem(item);
            }
        };
        if (item.bSync) {
            deliver.run();
        } else {
            // Without bSync the callback is posted to the main looper, so send returns before
            // processResult runs.
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a 4096-byte buffer, read blocks until it gets at least one byte or returns -1
            // at the end, so the > 0 test ends the loop only at end of stream.
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** A request: its callback gets the answer, with transParam. */
    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private byte[] body;
        private String contentType;
        private final Map<String, String> headers = new HashMap<>();

        /** A JSON body. */
        public void setBody(String body) {
            // Each setBody call replaces the body and content type set before it, whether JSON or
            // form.
            this.body = body.getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }

        /** A form body. */
        public void setBody(Map<String, String> params) {
            StringBuilder form = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            body = form.toString().getBytes(StandardCharsets.UTF_8);
            contentType = "application/x-www-form-urlencoded";
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
        }
    }
}
