/*
 * convert consumes the body, since ResponseBody.string reads and closes it, so it can run only
 * once per response. A missing body gives an empty string.
 */
package com.netease.epay.sdk.base.network;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads an answer's body as text; a body sent in Base64 (Content-Transfer-Encoding: base64) is decoded first.
 */
public class Base64DataConverter {
    public static String convert(String url, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return "";
        }
        String text = body.string();
        // The header match ignores case, and any other or absent encoding returns the text
        // unchanged.
        if ("base64".equalsIgnoreCase(response.header("Content-Transfer-Encoding"))) {
            try {
                return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Bad Base64 becomes an IOException whose message carries the code FC0004 and the
                // url.
                throw new IOException("FC0004:" + url + ": not base64", e);
            }
        }
        return text;
    }
}
