package com.netease.ntunisdk.base.utils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signing. */
public class Crypto {
    /** What a request's signature covers: the method, the url's path and query, and the body. */
    public static String getSignSrc(String method, String url, String body) throws Exception {
        URL u = new URL(url);
        String query = u.getQuery();
        return method.toUpperCase() + u.getPath() + (query == null ? "" : "?" + query) + (body == null ? "" : body);
    }

    /** The HMAC-SHA256 of src with key, in lower-case hex. */
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
