package com.netease.ntunisdk.core.network;

import java.net.HttpURLConnection;

/**
 * A URL whose host was resolved by HttpDNS: the URL with the IP in place of the host, and the host that the request
 * must still name.
 */
public class ResolveDnsResult {
    public final boolean isHttps;
    public final String url;
    public final String host;
    public final String ip;

    public ResolveDnsResult(boolean isHttps, String url, String host, String ip) {
        this.isHttps = isHttps;
        this.url = url;
        this.host = host;
        this.ip = ip;
    }

    /** Names the original host on a connection opened to the IP. */
    public void wrap(HttpURLConnection connection) {
        if (host != null) {
            connection.setRequestProperty("Host", host);
        }
    }
}
