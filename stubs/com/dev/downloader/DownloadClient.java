/*
 * Stand-in for the downloader SDK (com.dev.downloader): the HTTP client its downloads and its users' requests share.
 */
package com.dev.downloader;

import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class DownloadClient {
    private static OkHttpClient client;

    private DownloadClient() {
    }

    /** The shared client; with a dns, a client of the same pool that resolves names through it. */
    public static synchronized OkHttpClient getClient(Dns dns) {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        return dns == null ? client : client.newBuilder().dns(dns).build();
    }
}
