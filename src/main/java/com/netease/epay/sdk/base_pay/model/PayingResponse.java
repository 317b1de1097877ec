package com.netease.epay.sdk.base_pay.model;

/**
 * The answer of a payment: the order and its state.
 */
public class PayingResponse {
    public String orderId;
    public String payStatus;
}
