package com.netease.nepaggregate.sdk.open;

/**
 * Stand-in for the NetEase aggregate (UnionPay) pay SDK (billing, not rebuilt): the result of unionPay.
 */
public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
