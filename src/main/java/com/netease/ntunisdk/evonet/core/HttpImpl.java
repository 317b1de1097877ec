/*
 * Opens an HttpURLConnection for a url with the given timeouts in milliseconds.
 */
package com.netease.ntunisdk.evonet.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the connections of the network library's requests. */
public class HttpImpl {
    public HttpURLConnection openConnection(String url, int connectTimeout, int readTimeout) throws IOException {
        // Only builds the connection, since the connect happens on first use; a url that is not
        // HTTP fails the cast.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
