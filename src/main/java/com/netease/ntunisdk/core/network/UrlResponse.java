package com.netease.ntunisdk.core.network;

/** An answer: its status and body (the error body for an error status). */
public class UrlResponse {
    public final int code;
    public final byte[] content;

    public UrlResponse(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
