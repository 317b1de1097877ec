package com.netease.ntunisdk.paylib.net;

import java.util.Map;

/**
 * The HTTP client of the payment library, set through PaymentConfig.
 */
public interface PaymentHttpClient {
    void postWithBody(String url, Map<String, String> headers, String body, HttpCallback callback);
}
