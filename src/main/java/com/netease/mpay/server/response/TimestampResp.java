package com.netease.mpay.server.response;

/**
 * Wraps one expireMillis long, which is given to the constructor.
 */
public class TimestampResp extends BaseResponse {
    public long expireMillis;

    public TimestampResp(long expireMillis) {
        this.expireMillis = expireMillis;
    }
}
