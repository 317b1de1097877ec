/*
 * Fills a caller's map with strategy instances by loading StrategyRegistryImpl through reflection
 * and invoking its static registerAll with the same map and config.
 */
package com.netease.ntunisdk.paylib.strategy;

import com.netease.ntunisdk.paylib.api.PaymentConfig;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 兼容层：保留 StrategyRegistry 入口。
 * 实际注册由注解处理器生成 StrategyRegistryImpl 实现。
 */
public class StrategyRegistry {

    /**
     * 注册所有通过注解标记的策略。
     *
     * @param out 输出映射，键为策略别名，值为策略实例
     * @param config 支付配置
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void registerAll(Map<String, PaymentStrategy> out, PaymentConfig config) {
        try {
            Class<?> implClass = Class.forName("com.netease.ntunisdk.paylib.strategy.StrategyRegistryImpl");
            Method method = implClass.getMethod("registerAll", Map.class, PaymentConfig.class);
            // Any failure surfaces as UnsupportedOperationException with the cause attached,
            // whether the class or method is absent or registerAll itself throws.
            method.invoke(null, out, config);
        } catch (Exception e) {
            throw new UnsupportedOperationException("未找到自动生成的StrategyRegistry实现", e);
        }
    }
}
