/*
 * Dispatches payment requests to strategies kept in a name-keyed map inside a lazily created
 * singleton. The constructor installs a default config and runs registerDefaults, which fills the
 * map through StrategyRegistry and pushes the config's logger, tracker and HTTP client into static
 * helpers; init repeats that with the caller's config. pay looks up a strategy by the request's
 * type and hands the call over, reporting lookup failures through the callback instead of
 * throwing. release tears everything down and clears the static instance, so the next getInstance
 * call builds a fresh SDK.
 */
package com.netease.ntunisdk.paylib;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.net.HttpClientHelper;
import com.netease.ntunisdk.paylib.strategy.PaymentStrategy;
import com.netease.ntunisdk.paylib.strategy.StrategyRegistry;
import com.netease.ntunisdk.paylib.track.TrackerHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一支付SDK的核心类
 * 采用单例模式实现，负责支付请求的分发和管理
 */
public class UniPaymentSDK {

    /** SDK版本号 */
    private static final String VERSION = "1.0.4";

    /** 单例实例 */
    private static volatile UniPaymentSDK instance;

    /** SDK配置 */
    private PaymentConfig config;

    /** 支付策略映射表 */
    private final Map<String, PaymentStrategy> strategies;

    /**
     * 获取SDK单例实例
     *
     * @return UniPaymentSDK实例
     */
    public static UniPaymentSDK getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see only
        // a fully constructed instance, and the second check stops two threads that both saw null
        // from each creating one.
        if (instance == null) {
            synchronized (UniPaymentSDK.class) {
                if (instance == null) {
                    instance = new UniPaymentSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数，防止外部实例化
     */
    private UniPaymentSDK() {
        // A default config exists from construction on, so registerDefaults and pay work even if
        // init is never called.
        this.config = new PaymentConfig.Builder().build();
        this.strategies = new ConcurrentHashMap<>();
        // 自动注册默认支付策略
        registerDefaults();
    }

    /**
     * 初始化SDK
     * 应在使用SDK前调用
     *
     * @param config SDK配置
     */
    public void init(PaymentConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("配置对象不能为空");
        }
        this.config = config;
        registerDefaults();
    }

    /**
     * 注册默认的支付策略
     */
    private void registerDefaults() {
        try {
            // The shared map is filled in place; any exception is caught so construction and init
            // still finish, and the helper setup below runs even when registration fails.
            StrategyRegistry.registerAll(strategies, config);
            LogHelper.d("自动注册支付策略成功");
        } catch (Exception e) {
            LogHelper.e("自动注册支付策略失败", e);
        }
        // 初始化日志系统
        LogHelper.init(config.getLogger());
        TrackerHelper.setTracker(config.getTracker());
        HttpClientHelper.setHttpClient(config.getHttpClient());
    }

    /**
     * 注册支付策略
     *
     * @param type 支付类型枚举
     * @param strategy 支付策略实现
     */
    public void registerStrategy(PaymentType type, PaymentStrategy strategy) {
        // The enum's name() is the map key, so an enum registration and a string registration with
        // the same name replace each other; a null type throws NullPointerException here.
        registerStrategy(type.name(), strategy);
    }

    /**
     * 注册支付策略（通过字符串类型）
     *
     * @param paymentTypeName 支付类型名称
     * @param strategy 支付策略实现
     */
    public void registerStrategy(String paymentTypeName, PaymentStrategy strategy) {
        if (paymentTypeName == null || paymentTypeName.isEmpty()) {
            throw new IllegalArgumentException("支付类型不能为空");
        }
        if (strategy == null) {
            throw new IllegalArgumentException("支付策略不能为空");
        }
        // put replaces any strategy already stored under this name, so the last registration wins.
        strategies.put(paymentTypeName, strategy);
    }

    /**
     * 获取当前SDK配置
     *
     * @return 配置对象
     */
    public PaymentConfig getConfig() {
        return this.config;
    }

    /**
     * 发起支付请求
     *
     * @param context 上下文环境
     * @param request 支付请求参数
     * @param callback 支付回调
     */
    public void pay(Context context, PaymentRequest request, PaymentCallback callback) {
        // config is null only after release() on this same instance, because the constructor and
        // init always set it.
        if (this.config == null) {
            callback.onFailure(ErrorResult.unknownError("SDK未初始化"));
            return;
        }

        // The key is whatever request.getType() returns; if nothing is registered under it, the
        // callback gets UNKNOWN_ERROR instead of an exception.
        PaymentStrategy strategy = strategies.get(request.getType());
        if (strategy == null) {
            callback.onFailure(ErrorResult.unknownError("未知支付类型"));
            return;
        }
        strategy.pay(context, request, callback);
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public String getVersion() {
        return VERSION;
    }

    /**
     * 获取支付策略版本信息
     * @param paymentTypeName 支付类型名称
     * @return 策略版本号，如果策略不存在则返回null
     */
    public String getPaymentStrategyVersion(String paymentTypeName) {
        if (paymentTypeName == null || paymentTypeName.isEmpty()) {
            return null;
        }
        PaymentStrategy strategy = strategies.get(paymentTypeName);
        // Returns null both for an unregistered name and for a strategy whose getVersion returns
        // null.
        return strategy != null ? strategy.getVersion() : null;
    }

    /**
     * 获取支付策略版本信息
     * @param type 支付类型枚举
     * @return 策略版本号，如果策略不存在则返回null
     */
    public String getPaymentStrategyVersion(PaymentType type) {
        if (type == null) {
            return null;
        }
        return getPaymentStrategyVersion(type.name());
    }

    /**
     * 获取所有已注册支付策略的版本信息
     * @return 支付类型和版本号的映射表
     */
    public Map<String, String> getAllPaymentStrategyVersions() {
        // ConcurrentHashMap rejects null values, so the null check below is needed to keep
        // strategies without a version from throwing.
        Map<String, String> versions = new ConcurrentHashMap<>();
        // Iteration over the ConcurrentHashMap is weakly consistent, so a strategy registered
        // during this loop may or may not be included.
        for (Map.Entry<String, PaymentStrategy> entry : strategies.entrySet()) {
            String version = entry.getValue().getVersion();
            if (version != null) {
                versions.put(entry.getKey(), version);
            }
        }
        return versions;
    }

    /**
     * 清理SDK资源
     * 应在不再需要SDK时调用，释放内存和状态
     */
    public void release() {
        // 释放所有支付策略资源
        for (PaymentStrategy strategy : strategies.values()) {
            // Each release is caught on its own, so one failing strategy does not stop the others
            // from being released.
            try {
                strategy.release();
            } catch (Exception e) {
                LogHelper.e("释放支付策略资源失败", e);
            }
        }
        
        // 清空所有引用
        strategies.clear();
        // Callers still holding this object afterwards get the not-initialized failure from pay.
        config = null;
        
        // 清理单例实例
        synchronized (UniPaymentSDK.class) {
            // The next getInstance builds a new SDK with the default config and registers the
            // default strategies again.
            instance = null;
        }
        
        // 清理回调管理器
        CallbackManager.getInstance().clear();
        
        LogHelper.i("UniPaymentSDK资源已释放");
    }
}
