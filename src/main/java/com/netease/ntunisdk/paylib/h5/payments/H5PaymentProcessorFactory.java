package com.netease.ntunisdk.paylib.h5.payments;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 Payment Processor Factory Class
 */
public class H5PaymentProcessorFactory {
    /**
     * The map is static, so every registration is shared by all callers. Registering a type again
     * replaces its earlier processor.
     */
    private static final Map<String, H5PaymentProcessor> processors = new HashMap<>();
    private static H5PaymentProcessorFactory instance;

    private H5PaymentProcessorFactory() {
        registerDefaultProcessors();
    }

    /**
     * Get the singleton instance of the factory
     * @return The singleton instance of the factory
     */
    public static synchronized H5PaymentProcessorFactory getInstance() {
        // Lazy creation under the class lock, so the default processors are registered only once.
        if (instance == null) {
            instance = new H5PaymentProcessorFactory();
        }
        return instance;
    }

    /**
     * Registered default processor
     */
    private void registerDefaultProcessors() {
        registerProcessor(new H5Processor());// H5 fallback
        registerProcessor(new EpayProcessor());// Netease pay
        // Only h5, epay, weixinpay, alipay and tenpay get processors. Other enum types return null
        // from getProcessor.
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.WEIXINPAY.getType()));
        registerProcessor(new AliPayProcessor());
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.TENPAY.getType()));
    }

    /**
     * Registered processor
     * @param processor Processor to register under its payment type
     */
    public void registerProcessor(H5PaymentProcessor processor) {
        processors.put(processor.getPaymentType(), processor);
    }

    /**
     * 获取对应的处理器
     * @param paymentType Payment type string
     * @return The registered processor, or null if none
     */
    public H5PaymentProcessor getProcessor(String paymentType) {
        return processors.get(paymentType);
    }

    /**
     * Get all supported payment types
     * @return Array of registered payment types
     */
    public String[] getAllPaymentTypes() {
        // The order is not fixed because the keys come from a HashMap.
        return processors.keySet().toArray(new String[0]);
    }
}
