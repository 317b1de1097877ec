package com.ss.android.dypay.api;

import java.util.Map;

/**
 * Stand-in for the Douyin pay SDK (billing, not rebuilt): the result of DyPay.pay.
 */
public interface IDyPayResultCallback {
    void onResult(Map data);
}
