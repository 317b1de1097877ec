package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.AddCardInfo;

/**
 * The answer of a sign SMS in the pay scene.
 */
public class AddCardInfoPay extends AddCardInfo {
}
