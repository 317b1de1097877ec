/*
 * Builds the request's query from its params, picks the url, which is the HTTP DNS one when it has
 * been resolved, and opens an HttpURLConnection. It then sets headers, writes a POST body, and
 * reads the answer into a UrlResponse. Only an IOException becomes an ApiCallException; an HTTP
 * error status still returns a response.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sends a request and waits for the answer, on the calling thread. */
public class FetchUrl {
    /** @throws ApiCallException when no answer comes (the network fails) */
    public static UrlResponse fetchUrl(UrlRequest request) {
        String query = toQuery(request);
        String url = request.resolveDnsResult != null && request.resolveDnsResult.url != null
                ? request.resolveDnsResult.url : request.url;
        String body = request.body;
        if (request.method == UrlMethod.GET && !TextUtils.isEmpty(query)) {
            url += (url.contains("?") ? "&" : "?") + query;
        } else if (request.method == UrlMethod.POST && body == null) {
            body = query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Must happen before connecting: it sets the Host header and the certificate check for
            // the real host.
            if (request.resolveDnsResult != null) {
                request.resolveDnsResult.wrap(conn);
            }
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.method == UrlMethod.POST && body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; the body
            // is then null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new UrlResponse(code, in == null ? null : read(in));
        } catch (IOException e) {
            // Both codes are -1, and the reason is the IO error's text.
            throw new ApiCallException(-1, new ApiError(-1, e.toString()));
        } finally {
            // Disconnects on every path, including a thrown exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String toQuery(UrlRequest request) {
        // No params gives an empty query, so GET adds nothing and POST sends an empty body.
        if (request.params == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (KeyValuePair pair : request.params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value is sent as "k=".
                query.append(URLEncoder.encode(pair.key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.value == null ? "" : pair.value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this is not reached.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        // Closes the stream once it has been read to the end.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
