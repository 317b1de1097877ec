/*
 * Holds the verify-face, add-card and pay businesses as constants, each an EpayBiz made of two
 * strings.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

/**
 * The businesses the SDK runs.
 */
public class BizType {
    public static final EpayBiz BIZ_VERIFY_FACE = new EpayBiz("verifyFace", "verifyFaceBindCard");
    public static final EpayBiz BIZ_ADD_CARD = new EpayBiz("addCard", "onlyBindCard");
    public static final EpayBiz BIZ_PAY = new EpayBiz("order", "payBindCard");
}
