package com.netease.ntunisdk.core.network;

import com.netease.ntunisdk.core.model.ApiCallException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a UrlRequest with HttpURLConnection on the calling thread.
 */
public class FetchUrl {
    /**
     * The answer, whatever its status; a request that gets no answer throws ApiCallException.
     */
    public static UrlResponse fetchUrl(UrlRequest request) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(request.resolveDnsResult != null && request.resolveDnsResult.url != null
                    ? request.resolveDnsResult.url : request.url);
            if (request.params != null) {
                for (KeyValuePair pair : request.params) {
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.key, "UTF-8"))
                            .append('=').append(pair.value == null ? "" : URLEncoder.encode(pair.value, "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(request.connectTimeoutMs);
            connection.setReadTimeout(request.readTimeoutMs);
            if (request.resolveDnsResult != null) {
                request.resolveDnsResult.wrap(connection);
            }
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    content.write(buffer, 0, n);
                }
            }
            return new UrlResponse(code, content.toByteArray());
        } catch (Exception e) {
            throw new ApiCallException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
