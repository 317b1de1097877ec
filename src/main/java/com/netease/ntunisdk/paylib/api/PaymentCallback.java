/*
 * Receives a payment's outcome: a PaymentResult on success, an ErrorResult on failure.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 各类支付流程的回调，子类需根据自身情况来扩展
 */
public interface PaymentCallback {
    void onSuccess(PaymentResult result);
    void onFailure(ErrorResult error);
}
