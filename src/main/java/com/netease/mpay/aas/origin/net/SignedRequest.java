/*
 * Base for service requests whose URL is a base plus a path and which are signed with an
 * HMAC-SHA256 key. The constructor trims one trailing slash from baseUrl so fullUrl joins it to
 * path without a doubled slash; resolveUrl is final and returns that same URL whatever its
 * arguments. createSign signs the HTTP verb and URL path with apiKey, which must be assigned
 * before signing, and hmacSha256Hex renders the digest as lowercase hex.
 */
package com.netease.mpay.aas.origin.net;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class SignedRequest extends ApiRequest {

    protected String baseUrl;
    protected String appId;
    /** The key the request is signed with: its engine's. */
    String apiKey;

    /**
     * Each digest byte becomes two characters, high nibble first: byte -89 masks to 167, giving
     * 'a' then '7'; a 32-byte digest yields 64 characters. Any crypto failure is rethrown
     * unchecked.
     */
    public static String hmacSha256Hex(byte[] value, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            byte[] digest = mac.doFinal(value);
            // [0-9a-f]
            byte[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            byte[] sig = new byte[digest.length * 2];
            for (int j = 0; j < digest.length; j++) {
                byte b = digest[j];
                // The mask stops sign extension, so -89 indexes as 167 and not as a negative
                // value.
                int v = b & 0xFF;
                sig[j * 2] = hexDigits[v >>> 4];
                sig[j * 2 + 1] = hexDigits[v & 0xF];
            }
            return new String(sig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final String resolveUrl(Activity context, String appId) {
        return fullUrl();
    }

    public SignedRequest(String baseUrl, String appId, int method, String path) {
        super(method, path);
        // Only one slash is removed: a base ending in "//" keeps one.
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        } else {
            this.baseUrl = baseUrl;
        }
        this.appId = appId;
    }

    public final String fullUrl() {
        return baseUrl + path;
    }

    /**
     * The signed text is the verb followed by the path after the host, e.g. "POST/v1/check_enter",
     * with no body; failures are logged and null is returned.
     */
    protected String createSign() {
        try {
            StringBuffer signBody = new StringBuffer();
            if (0 == method) {
                signBody.append("GET");
            } else if (1 == method) {
                signBody.append("POST");

            }
            String queryStr = fullUrl();
            String host = (new URL(queryStr)).getHost();
            try {
                queryStr = queryStr.substring(queryStr.indexOf(host) + host.length());
                int query_pos = queryStr.indexOf("/");
                if (query_pos != 0) {
                    queryStr = queryStr.substring(query_pos);
                }
                signBody.append(queryStr);
            } catch (Exception e) {
                // the path is left out of the signed text
            }
            Logger2.d("X-Client-Sign:" + signBody.toString());
            return hmacSha256Hex(signBody.toString().getBytes("utf-8"), apiKey.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.logException(e);
        } catch (MalformedURLException e) {
            Logger2.logException(e);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return null;
    }

}
