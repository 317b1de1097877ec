package com.netease.ntunisdk.core.network;

import java.util.List;
import java.util.Map;

/**
 * An HTTP request for FetchUrl: params go to the query string, body (when not null) is sent as is.
 */
public class UrlRequest {
    final UrlMethod method;
    final String url;
    final Map<String, String> headers;
    final List<KeyValuePair> params;
    final String body;
    final int connectTimeoutMs;
    final int readTimeoutMs;
    ResolveDnsResult resolveDnsResult;

    public UrlRequest(UrlMethod method, String url, Map<String, String> headers, List<KeyValuePair> params, String body,
                      int connectTimeoutMs, int readTimeoutMs) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * Connects to the resolved IP and names the original host.
     */
    public UrlRequest setResolveDnsResult(ResolveDnsResult result) {
        resolveDnsResult = result;
        return this;
    }
}
