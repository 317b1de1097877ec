package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;
import java.util.UUID;

/** Signs requests to the game's servers against replays: a timestamp in the server's time, a nonce and a signature. */
public class ApiRequestUtil {
    private static final String TAG = "UniSDK ApiRequestUtil";
    /** The server's clock less the local one, in seconds. */
    private static volatile long timestampDiff;

    public static void setTimestampDiff(long diff) {
        timestampDiff = diff;
    }

    /** Adds X-Gas-Timestamp, X-Gas-Nonce and X-Client-Sign, the HMAC-SHA256 with key of the request and the two. */
    public static void addSecureHeader(Map<String, String> headers, String key, String method, String url,
                                       String body, boolean logSource) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + timestampDiff);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String src = Crypto.getSignSrc(method, url, body) + timestamp + nonce;
        if (logSource) {
            UniSdkUtils.d(TAG, "sign source: " + src);
        }
        headers.put("X-Gas-Timestamp", timestamp);
        headers.put("X-Gas-Nonce", nonce);
        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, src));
    }
}
