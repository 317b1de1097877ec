/*
 * Connects RequestEncryption to raw HTTP data. encryptBody picks a GET or body-bearing form of the
 * request, encryptPayload writes the result back into a RequestBody2, and decryptResponse decodes
 * a response body and swaps in decrypted content when RequestEncryption marks it as encrypted.
 * Exceptions are logged through Logger2, and each method then falls back to null or to the
 * original body.
 */
package com.netease.mpay.widget.encryption;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.net.HttpRequest;

import java.util.Iterator;
import java.util.Map;

public abstract class CryptoHelper {

    public static EncryptedRequest encryptBody(int method, String url, byte[] body, Map headers) {
        try {
            // Method 0 goes to buildGetRequest without the body. Method 1 needs a non-null body.
            // Any other method, or method 1 with a null body, returns null.
            if (method == 0) {
                return RequestEncryption.buildGetRequest(url, null);
            } else if (1 == method && body != null) {
                String contentType = getHeaderIgnoreCase(headers, "Content-Type");
                return RequestEncryption.buildRequest(url, body, contentType);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * payload must be non-null. On success its URL is always replaced, but its body is replaced
     * only when the encrypted request carries one.
     */
    public static EncryptedRequest encryptPayload(int method, HttpRequest.RequestBody2 payload, Map headers) {
        EncryptedRequest encrypted = encryptBody(method, payload.url, payload.body, headers);
        if (encrypted != null) {
            payload.url = encrypted.getUrl();
            if (encrypted.getBody() != null) {
                payload.body = encrypted.getBody();
            }
        }
        return encrypted;
    }

    public static byte[] decryptResponse(String url, byte[] body, Map respHeaders, String charset) {
        // A null or empty body is returned as it is, without calling RequestEncryption.
        if (body == null || body.length == 0) {
            return body;
        }
        try {
            // A missing charset falls back to UTF-8, which is also what the three-argument
            // overload passes.
            if (charset == null || charset.isEmpty()) {
                charset = "UTF-8";
            }
            String bodyStr = new String(body, charset);
            EncryptedValue ev = RequestEncryption.decryptResponse(bodyStr, respHeaders, null, url);
            if (ev != null && ev.isEncrypted()) {
                Logger2.d("\n\nresp.decrypted : " + ev.getContent());
                // The decrypted text is re-encoded with the same charset that was used to read the
                // body. Unencrypted or failed responses keep the original bytes.
                return ev.getContent().getBytes(charset);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return body;
    }

    public static byte[] decryptResponse(String url, byte[] body, Map respHeaders) {
        return decryptResponse(url, body, respHeaders, "UTF-8");
    }

    /**
     * Does a linear, case-insensitive scan and returns the first match; for example,
     * "content-type" finds a "Content-Type" key. Returns null when the map is null or empty, when
     * name is null, or when nothing matches.
     */
    public static String getHeaderIgnoreCase(Map headers, String name) {
        if (headers == null || headers.isEmpty() || name == null) {
            return null;
        }
        Iterator entries = headers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (name.equalsIgnoreCase((String) entry.getKey())) {
                return (String) entry.getValue();
            }
        }
        return null;
    }
}
