package com.netease.epay.sdk.base.util;

import android.util.Base64;

import com.netease.epay.sdk.base.datacoll.DataPoint;

import java.nio.charset.StandardCharsets;

/**
 * The data collection's request: the points as a JSON array, sent in Base64.
 */
public class LoghubUtil {
    public static String buildData(DataPoint[] points) {
        return SdkGson.getGson().toJson(points);
    }

    public static String buildEncryptedData(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
