package com.netease.ntunisdk.core.network;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/** A url whose host is replaced by an address from HTTP DNS: the request still names the host. */
public class ResolveDnsResult {
    public final boolean isHttps;
    /** The url with the address; null when the request's url already has it. */
    public final String url;
    public final String host;
    public final String ip;

    public ResolveDnsResult(boolean isHttps, String url, String host, String ip) {
        this.isHttps = isHttps;
        this.url = url;
        this.host = host;
        this.ip = ip;
    }

    /** Sends the host in the Host header and checks the server's certificate against the host. */
    public void wrap(HttpURLConnection connection) {
        connection.setRequestProperty("Host", host);
        if (isHttps && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(
                    (name, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
        }
    }
}
