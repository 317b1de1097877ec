package com.netease.ntunisdk.paylib.net;

import java.util.Map;

/**
 * Sends requests through the client UniPaymentSDK.init sets, or DefaultHttpClient before that.
 */
public class HttpClientHelper {
    private static PaymentHttpClient httpClient = new DefaultHttpClient();

    public static void setHttpClient(PaymentHttpClient client) {
        if (client != null) {
            httpClient = client;
        }
    }

    public static void postWithBody(String url, Map<String, String> headers, String body, HttpCallback callback) {
        httpClient.postWithBody(url, headers, body, callback);
    }
}
