/*
 * Wraps outgoing HTTP requests in AES encryption when RequestWhitelist accepts the URL, and
 * unwraps responses that carry the matching header. GET requests have their whole query encrypted
 * into one uni_enc query parameter. buildRequest handles requests with a body: JSON bodies are
 * sent as {"uni_enc": ...} and any other body as a uni_enc form field. When encryption cannot
 * happen (URL not whitelisted, null key, empty cipher text, a caught exception), the request falls
 * back to buildPlainRequest with the original URL and body. Encrypted and empty-payload requests
 * also send x-uni-accept-encryption and, when an app id is known, an x-uni-extra header;
 * decryptResponse leaves the body plain unless the response says x-uni-encryption: aes.
 */
package com.netease.mpay.widget.encryption;

import com.netease.mpay.Logger2;
import com.netease.mpay.runtime.SdkContext;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class RequestEncryption {
    public static EncryptedRequest buildGetRequest(String url, Map extraParams) {
        boolean inWhitelist = RequestWhitelist.isWhitelisted(url);
        if (!inWhitelist) {
            return buildPlainRequest(url, null);
        }

        try {
            byte[] key = RequestWhitelist.getKey();
            if (null == key) {
                Logger2.error("[Encryption] Invalid secret key, fallback to plaintext: " + extractPath(url));
                return buildPlainRequest(url, null);
            }

            String baseUrl = url;
            String existingQuery = "";
            // Splits at the first '?' so the base URL keeps scheme, host and path; with no '?' the
            // whole URL is the base and the existing query is empty.
            int qIdx = url.indexOf('?');
            if (qIdx >= 0) {
                baseUrl = url.substring(0, qIdx);
                existingQuery = url.substring(qIdx + 1);
            }

            String queryString = existingQuery;
            if (null != extraParams && !extraParams.isEmpty()) {
                StringBuilder sb = new StringBuilder(queryString);
                // Keys and values are cast to String, so any other type throws ClassCastException,
                // which the outer catch turns into a plaintext request.
                for (Map.Entry entry : (Set<Map.Entry>) extraParams.entrySet()) {
                    // The '&' goes before a pair only when the builder already holds text, so an
                    // empty existing query gives no leading separator.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(urlEncode((String) entry.getKey()));
                    sb.append('=');
                    sb.append(urlEncode((String) entry.getValue()));
                }
                queryString = sb.toString();
            }

            // Nothing to encrypt: only announce that an encrypted response is accepted
            if (queryString.isEmpty()) {
                EncryptedRequest.Builder builder = new EncryptedRequest.Builder()
                        .setUrl(url)
                        .setContentType(url)
                        .addHeader("x-uni-accept-encryption", "aes")
                        .setEncrypted(false);
                addExtraHeader(builder);
                return builder.build();
            }

            // An empty result is treated as an encryption failure rather than sent as an empty
            // parameter.
            String encrypted = AesCipher.encrypt(queryString, key);
            if (encrypted.isEmpty()) {
                Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
                return buildPlainRequest(url, null);
            }

            // Only the base URL is kept, so the original query exists only inside the cipher text;
            // URL-encoding keeps any reserved characters of the cipher text inside the one
            // parameter value.
            String newUrl = baseUrl + "?uni_enc=" + urlEncode(encrypted);
            Logger2.d("[Encryption] Request encrypted: " + extractPath(url));
            EncryptedRequest.Builder builder = new EncryptedRequest.Builder()
                    .setUrl(newUrl)
                    .setContentType(url)
                    .addHeader("x-uni-encryption", "aes")
                    .addHeader("x-uni-accept-encryption", "aes")
                    .setEncrypted(true);
            addExtraHeader(builder);
            return builder.build();

        } catch (Exception e) {
            Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
            return buildPlainRequest(url, null);
        }
    }

    /**
     * Encrypts the JSON text and sends {"uni_enc":"<cipher text>"} as UTF-8 bytes. A null or empty
     * body is encrypted as "{}" so the server still receives a JSON object. The fallback paths
     * call getBytes on plainBody, so it must be non-null; buildRequest always passes a string.
     */
    private static EncryptedRequest buildJsonRequest(String url, String plainBody, byte[] key) {
        try {
            String jsonBody = (plainBody == null || plainBody.isEmpty()) ? "{}" : plainBody;
            String encryptedData = AesCipher.encrypt(jsonBody, key);
            if (encryptedData.isEmpty()) {
                Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
                return buildPlainRequest(url, plainBody.getBytes("UTF-8"));
            }

            JSONObject wrapper = new JSONObject();
            wrapper.put("uni_enc", encryptedData);
            byte[] encryptedBody = wrapper.toString().getBytes("UTF-8");

            Logger2.d("[Encryption] Request encrypted: " + extractPath(url));
            EncryptedRequest.Builder builder = new EncryptedRequest.Builder()
                    .setUrl(url)
                    .setContentType(url)
                    .setBody(encryptedBody)
                    .addHeader("x-uni-encryption", "aes")
                    .addHeader("x-uni-accept-encryption", "aes")
                    .setEncrypted(true);
            addExtraHeader(builder);
            return builder.build();
        } catch (Exception e) {
            Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
            try {
                return buildPlainRequest(url, plainBody.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
                return buildPlainRequest(url, null);
            }
        }
    }

    /**
     * Null becomes "", so a null parameter value is sent as key= with nothing after it. UTF-8 is a
     * charset every Java platform must support, so the raw-value return is not expected to run.
     */
    private static String urlEncode(String value) {
        if (null == value) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Name and value are compared ignoring case; entries with a null name or value are skipped
     * rather than matched.
     */
    private static boolean hasEncryptedHeader(Map<String, String> headers) {
        if (null == headers || headers.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (null != name && null != value && name.equalsIgnoreCase("x-uni-encryption")
                    && value.equalsIgnoreCase("aes")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the body bytes as UTF-8 and chooses the format by contentType: anything containing
     * application/json goes to buildJsonRequest, everything else, null included, to
     * buildFormRequest. A null or empty body becomes "", which the JSON path encrypts as "{}" and
     * the form path sends unencrypted.
     */
    public static EncryptedRequest buildRequest(String url, byte[] requestBody, String contentType) {
        boolean inWhitelist = RequestWhitelist.isWhitelisted(url);
        if (!inWhitelist) {
            return buildPlainRequest(url, requestBody);
        }

        try {
            byte[] key = RequestWhitelist.getKey();
            if (null == key) {
                Logger2.error("[Encryption] Invalid secret key, fallback to plaintext: " + extractPath(url));
                return buildPlainRequest(url, requestBody);
            }

            String plainBody = "";
            if (null != requestBody && requestBody.length > 0) {
                plainBody = new String(requestBody, "UTF-8");
            }

            if (isJsonContentType(contentType)) {
                return buildJsonRequest(url, plainBody, key);
            } else {
                return buildFormRequest(url, plainBody, key);
            }

        } catch (Exception e) {
            Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
            return buildPlainRequest(url, requestBody);
        }
    }

    /**
     * Encrypts the entire form body as one string and sends it as the single field
     * uni_enc=<url-encoded cipher text>. With no body nothing is encrypted: the request has a null
     * body and only the accept header, so the server may still encrypt its reply.
     */
    private static EncryptedRequest buildFormRequest(String url, String plainBody, byte[] key) {
        try {
            if (null == plainBody || plainBody.isEmpty()) {
                EncryptedRequest.Builder builder = new EncryptedRequest.Builder()
                        .setUrl(url)
                        .setContentType(url)
                        .setBody(null)
                        .addHeader("x-uni-accept-encryption", "aes")
                        .setEncrypted(false);
                addExtraHeader(builder);
                return builder.build();
            }

            String encrypted = AesCipher.encrypt(plainBody, key);
            if (encrypted.isEmpty()) {
                Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
                return buildPlainRequest(url, plainBody.getBytes("UTF-8"));
            }

            String formBody = "uni_enc=" + urlEncode(encrypted);
            byte[] encryptedBody = formBody.getBytes("UTF-8");

            Logger2.d("[Encryption] Request encrypted: " + extractPath(url));
            EncryptedRequest.Builder builder = new EncryptedRequest.Builder()
                    .setUrl(url)
                    .setContentType(url)
                    .setBody(encryptedBody)
                    .addHeader("x-uni-encryption", "aes")
                    .addHeader("x-uni-accept-encryption", "aes")
                    .setEncrypted(true);
            addExtraHeader(builder);
            return builder.build();

        } catch (Exception e) {
            Logger2.error("[Encryption] Encrypt failed, fallback to plaintext: " + extractPath(url));
            try {
                return buildPlainRequest(url, plainBody.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
                return buildPlainRequest(url, null);
            }
        }
    }

    /**
     * Substring match after lowercasing, so a value such as Application/JSON; charset=utf-8 counts
     * as JSON.
     */
    private static boolean isJsonContentType(String contentType) {
        if (null == contentType || contentType.isEmpty()) {
            return false;
        }
        String ct = contentType.toLowerCase();
        return ct.contains("application/json");
    }

    /**
     * Decrypts only when the headers carry x-uni-encryption: aes and the body is non-empty;
     * otherwise the body is returned through ofPlain. Once the header marks the reply as
     * encrypted, every failure (no key, no uni_enc field, empty decrypt result, caught exception)
     * returns ofRaw with the original body instead of ofPlain. On success both the decrypted text
     * and the original body are passed to ofEncrypted.
     */
    public static EncryptedValue decryptResponse(String responseBody, Map responseHeaders, String contentType, String requestUrl) {
        if (!hasEncryptedHeader(responseHeaders)) {
            return EncryptedValue.ofPlain(responseBody);
        }

        if (null == responseBody || responseBody.isEmpty()) {
            return EncryptedValue.ofPlain(responseBody);
        }

        try {
            byte[] key = RequestWhitelist.getKey();
            if (null == key) {
                Logger2.error("[Encryption] Invalid secret key, fallback to plaintext: " + extractPath(requestUrl));
                return EncryptedValue.ofRaw(responseBody);
            }

            // An explicit contentType takes precedence; only a null one falls back to the
            // response's Content-Type header, which decides between JSON and form parsing.
            String ct = contentType;
            if (null == ct) {
                ct = getContentType(responseHeaders);
            }
            String encryptedData = extractEncryptedPayload(responseBody, ct);
            if (null == encryptedData || encryptedData.isEmpty()) {
                Logger2.error("[Encryption] No encrypted content found, fallback to plaintext: " + extractPath(requestUrl));
                return EncryptedValue.ofRaw(responseBody);
            }

            String decrypted = AesCipher.decrypt(encryptedData, key);
            if (decrypted.isEmpty()) {
                Logger2.error("[Encryption] Decrypt failed, fallback to plaintext: " + extractPath(requestUrl));
                return EncryptedValue.ofRaw(responseBody);
            }

            Logger2.d("[Encryption] Response decrypted: " + extractPath(requestUrl));
            return EncryptedValue.ofEncrypted(decrypted, responseBody);
        } catch (Exception e) {
            Logger2.error("[Encryption] Decrypt failed, fallback to plaintext: " + extractPath(requestUrl));
            return EncryptedValue.ofRaw(responseBody);
        }
    }

    // Reads the "uni_enc" value from a JSON body or from a form-encoded body
    private static String extractEncryptedPayload(String responseBody, String contentType) {
        if (null == responseBody || responseBody.isEmpty()) {
            return null;
        }

        try {
            if (isJsonContentType(contentType)) {
                JSONObject json = new JSONObject(responseBody);
                // Returns null when the field is missing; a body that is not valid JSON throws,
                // and the catch turns that into null as well.
                return json.optString("uni_enc", null);
            } else {
                if (responseBody.startsWith("uni_enc=")) {
                    return URLDecoder.decode(responseBody.substring("uni_enc=".length()), "UTF-8");
                }
                // Otherwise the first '&'-separated pair named uni_enc is used; a malformed
                // percent escape throws and ends in null.
                String[] pairs = responseBody.split("&");
                for (String pair : pairs) {
                    if (pair.startsWith("uni_enc=")) {
                        return URLDecoder.decode(pair.substring("uni_enc=".length()), "UTF-8");
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared fallback: original URL and body, no encryption headers and no x-uni-extra header.
     */
    private static EncryptedRequest buildPlainRequest(String url, byte[] body) {
        return new EncryptedRequest.Builder()
                .setUrl(url)
                .setContentType(url)
                .setBody(body)
                .setEncrypted(false)
                .build();
    }

    /**
     * Returns "gameid=<appId>", or null when the app id is null, empty or reading it throws;
     * addExtraHeader then leaves the header out.
     */
    private static String getGameIdHeader() {
        try {
            String appId = SdkContext.getInstance().getAppId();
            if (null != appId && !appId.isEmpty()) {
                return "gameid=" + appId;
            }
        } catch (Exception e) {
            Logger2.error("[Encryption] Failed to get gameId for x-uni-extra header");
        }
        return null;
    }

    private static void addExtraHeader(EncryptedRequest.Builder builder) {
        String gameIdHeader = getGameIdHeader();
        if (null != gameIdHeader) {
            builder.addHeader("x-uni-extra", gameIdHeader);
        }
    }

    /**
     * Returns the value of the first header named Content-Type in any letter case, or null when
     * there is none.
     */
    private static String getContentType(Map<String, String> headers) {
        if (null == headers || headers.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (null != entry.getKey() && entry.getKey().equalsIgnoreCase("Content-Type")) {
                return entry.getValue();
            }
        }
        return null;
    }

    // Returns only the path of a URL, without scheme, host and query, for logging
    private static String extractPath(String url) {
        try {
            if (null == url || url.isEmpty()) {
                return "";
            }
            String path = url;
            int schemeIdx = path.indexOf("://");
            if (schemeIdx >= 0) {
                path = path.substring(schemeIdx + 3);
            }
            int slashIdx = path.indexOf('/');
            if (slashIdx < 0) {
                return "/";
            }
            path = path.substring(slashIdx);
            int queryIdx = path.indexOf('?');
            if (queryIdx >= 0) {
                path = path.substring(0, queryIdx);
            }
            return path;
        } catch (Exception e) {
            return "";
        }
    }
}
