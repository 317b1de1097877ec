/*
 * Base class for strategies that stores the PaymentConfig given to the constructor and exposes its
 * logger, HTTP client, tracker and debug flag. Each accessor reads the config on every call rather
 * than caching, so a null config makes them throw NullPointerException.
 */
package com.netease.ntunisdk.paylib.strategy;

import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.log.PaymentLogger;
import com.netease.ntunisdk.paylib.net.PaymentHttpClient;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

/**
 * 支付策略包装类：暴露基础能力（Logger/HttpClient/Tracker/Debug）。
 * 
 * 在 PaymentStrategyWrapper 中统一注入与暴露基础能力，便于策略快速使用。
 */
public abstract class PaymentStrategyWrapper<T extends PaymentRequest.Params> implements PaymentStrategy<T>{
    private PaymentConfig config;

    public PaymentStrategyWrapper(PaymentConfig config){
        this.config = config;
    }

    public PaymentConfig getConfig(){
        return config;
    }

    public PaymentLogger logger() {
        return config.getLogger();
    }

    public PaymentHttpClient httpClient() {
        return config.getHttpClient();
    }
    
    public PaymentTracker tracker() {
        return config.getTracker();
    }
    
    public boolean isDebug(){
        return config.isDebugMode();
    }
}
