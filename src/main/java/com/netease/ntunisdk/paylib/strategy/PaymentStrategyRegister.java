package com.netease.ntunisdk.paylib.strategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 支付策略注册注解。
 * 通过注解标记策略，编译期由注解处理器生成 StrategyRegistryImpl。
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface PaymentStrategyRegister {
    /**
     * 注册键名。
     */
    @SuppressWarnings("rawtypes")
    String value() default "";

    /**
     * 参数类型键。
     */
    @SuppressWarnings("rawtypes")
    String type() default "";

    /**
     * 优先级。
     */
    int priority() default 0;
}
