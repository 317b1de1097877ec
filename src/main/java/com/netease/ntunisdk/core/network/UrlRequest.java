package com.netease.ntunisdk.core.network;

import java.util.List;
import java.util.Map;

/** A request: the params go in the query of a GET, and in a form body of a POST that has no body. */
public class UrlRequest {
    public final UrlMethod method;
    public final String url;
    public final Map<String, String> headers;
    public final List<KeyValuePair> params;
    public final String body;
    public final int connectTimeout;
    public final int readTimeout;
    public ResolveDnsResult resolveDnsResult;

    public UrlRequest(UrlMethod method, String url, Map<String, String> headers, List<KeyValuePair> params,
                      String body, int connectTimeout, int readTimeout) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** Sends the request to the address HTTP DNS gave for its host. */
    public UrlRequest setResolveDnsResult(ResolveDnsResult result) {
        resolveDnsResult = result;
        return this;
    }
}
