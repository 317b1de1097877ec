package com.netease.epay.sdk.base.model;

/**
 * One way to verify a payment (PAY_PASSWORD, SHORT_PAY_PASSWORD, QUICK_PAY_SMS, FACE_RECOGNITION, ...).
 */
public class BaseVerifyPolicy {
    public String verifyItem;
}
