package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;

/**
 * 支付策略接口
 * 用于处理不同渠道的支付逻辑
 */
public interface PaymentStrategy<T extends PaymentRequest.Params> {
    /**
     * 发起支付
     *
     * @param context 上下文
     * @param request 支付请求
     * @param callback 支付回调
     */
    void pay(Context context, PaymentRequest<T> request, PaymentCallback callback);
    
    /**
     * 获取策略版本
     *
     * @return 版本号
     */
    String getVersion();

    /**
     * Frees resources the strategy holds, such as the preload WebView in H5PayStrategy.
     */
    void release();
}
