package com.netease.epay.sdk.base.network;

/**
 * An answer that is no success: a non-2xx code or no answer at all.
 */
public class HttpException extends Exception {
    public HttpException(String reason) {
        super(reason);
    }
}
