package com.netease.ntunisdk.evonet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/** A streamed answer: the caller reads bodyStream, then closes the response. */
public class StreamResponse {
    /** Code.OK when an answer came, whatever its HTTP status; else how the connection failed. */
    public int code;
    public int httpCode;
    public String message;
    public String contentType;
    public Map<String, List<String>> headers;
    public InputStream bodyStream;
    public Throwable throwable;
    private final HttpURLConnection connection;

    public StreamResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public static StreamResponse error(int code, String message, Throwable throwable) {
        StreamResponse response = new StreamResponse(null);
        response.code = code;
        response.message = message;
        response.throwable = throwable;
        return response;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
