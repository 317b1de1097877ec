/*
 * Stand-in for the native request signer (com.netease.nep, a native library). It signs a POST with the SHA-256 of
 * the URL, the body and the "Cer-" header values (sorted by name, empty ones left out), and returns the URL to open:
 * the given one with the signature appended as the "signature" query parameter.
 */
package com.netease.nep;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tools {
    public static String getPostMethodSignatures(String url, String body, HashMap headers) throws Exception {
        StringBuilder source = new StringBuilder(url).append('\n').append(body == null ? "" : body);
        for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(headers).entrySet()) {
            if (String.valueOf(entry.getKey()).startsWith("Cer-") && entry.getValue() != null
                    && !String.valueOf(entry.getValue()).isEmpty()) {
                source.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return url + (url.contains("?") ? "&" : "?") + "signature=" + hex;
    }
}
