package com.netease.epay.sdk.base.model;

/**
 * The answer of sign.htm: the signed card and the token that verifies its payment.
 */
public class SignCardData {
    public Card cardInfo;
    public String verifyToken;
}
