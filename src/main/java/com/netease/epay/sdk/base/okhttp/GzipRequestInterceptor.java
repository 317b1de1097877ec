/*
 * Gzips the body of each outgoing request while the flag given at construction is on, and leaves
 * every other request as it is. When it applies, the body is wrapped so that its bytes go through
 * a gzip stream as OkHttp writes them, and the request is rebuilt with the same method and a
 * "Content-Encoding: gzip" header.
 */
package com.netease.epay.sdk.base.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends request bodies gzipped (Content-Encoding: gzip) while enabled.
 */
public class GzipRequestInterceptor implements Interceptor {
    private final boolean enabled;

    public GzipRequestInterceptor(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final RequestBody body = request.body();
        // A request with no body has nothing to compress, and one that already names an encoding
        // is passed on unchanged, so a body is never gzipped twice.
        if (!enabled || body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        RequestBody gzipped = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The compressed size is only known after writing, so -1 reports the length as
                // unknown.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzip = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzip);
                // Closing the gzip stream writes its trailer; without it the body sent would be an
                // incomplete gzip stream.
                gzip.close();
            }
        };
        return chain.proceed(request.newBuilder().header("Content-Encoding", "gzip")
                .method(request.method(), gzipped).build());
    }
}
