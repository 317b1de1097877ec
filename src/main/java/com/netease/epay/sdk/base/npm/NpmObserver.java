package com.netease.epay.sdk.base.npm;

/**
 * Sees each call the network performance monitor measures.
 */
public interface NpmObserver {
    void onCall(String url, long bytes, long millis);
}
