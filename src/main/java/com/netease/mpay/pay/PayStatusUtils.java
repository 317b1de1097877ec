package com.netease.mpay.pay;

/**
 * Abstract so that it cannot be instantiated directly.
 */
public abstract class PayStatusUtils {
    // status codes 0 and 3 both count as a successful payment
    public static boolean isSuccessCode(int replyStatus) {
        return replyStatus == 0
                || replyStatus == 3;
    }
}
