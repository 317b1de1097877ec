/*
 * Stand-in for the downloader SDK's hashing sinks (com.dev.downloader): "md5", "sha1" or "sha256" over okio's
 * HashingSink.
 */
package com.dev.downloader.hash;

import okio.HashingSink;
import okio.Okio;
import okio.Sink;

public final class HashSinkFactory {
    private HashSinkFactory() {
    }

    public static HashSinkInterface createImpl(String algorithm) {
        Sink blackhole = Okio.blackhole();
        final HashingSink sink;
        switch (algorithm.toLowerCase()) {
            case "md5":
                sink = HashingSink.md5(blackhole);
                break;
            case "sha1":
                sink = HashingSink.sha1(blackhole);
                break;
            case "sha256":
                sink = HashingSink.sha256(blackhole);
                break;
            default:
                throw new IllegalArgumentException("unknown hash: " + algorithm);
        }
        return new HashSinkInterface() {
            @Override
            public Sink getSink() {
                return sink;
            }

            @Override
            public String getResult() {
                return sink.hash().hex();
            }
        };
    }
}
