package com.netease.mpay;

/** How a payment ended; the ordinal travels in intents. */
public enum PaymentResult {
    SUCCESS,
    ORDER_ERROR,
    PAY_CHANNEL_ERROR,
    PAY_CHANNEL_UNKNOWN,
    USER_LOGOUT,
    USER_CANCEL
}
