/*
 * Holds a request's URL, body and headers, assembled through the nested Builder. The Builder
 * starts with an empty HashMap of headers and encrypted set to false. build hands the builder's
 * references straight to the new object, so the header map and body array are shared, not copied.
 */
package com.netease.mpay.widget.encryption;

import java.util.HashMap;
import java.util.Map;

public class EncryptedRequest {
    private final String url;
    private final byte[] body;
    private final Map headers;
    private final boolean encrypted;
    private final String contentType;

    public byte[] getBody() {
        return body;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    private EncryptedRequest(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        // The map is the builder's own instance, so headers added to the builder after build also
        // appear in objects it already built.
        this.headers = builder.headers;
        this.encrypted = builder.encrypted;
        this.contentType = builder.contentType;
    }

    public static class Builder {
        private String url;
        private byte[] body;
        private Map headers = new HashMap();
        private boolean encrypted = false;
        private String contentType;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Adding a key that is already present replaces its earlier value.
         */
        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Calling build more than once yields objects that share the same header map and body
         * array.
         */
        public EncryptedRequest build() {
            return new EncryptedRequest(this);
        }
    }

}
