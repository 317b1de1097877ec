/*
 * Puts one H5PayStrategy under the key "H5", built from the given config and replacing any entry
 * already there.
 */
package com.netease.ntunisdk.paylib.strategy;

import com.netease.ntunisdk.paylib.api.PaymentConfig;

import java.util.Map;

/**
 * 运行期注册策略，并导出到传入的映射中。
 * 策略的注册过程仅需给新增策略实现添加注解PaymentStrategyRegister即可。
 */
public class StrategyRegistryImpl {

    @SuppressWarnings("rawtypes")
    public static void registerAll(Map<String, PaymentStrategy> out, PaymentConfig config) {
        out.put("H5", new H5PayStrategy(config));
    }
}
