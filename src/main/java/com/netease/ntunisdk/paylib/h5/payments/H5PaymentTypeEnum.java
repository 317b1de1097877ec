package com.netease.ntunisdk.paylib.h5.payments;

/**
 * H5 Payment Type Enum
 * Contains all supported payment types in UniH5PayActivity
 * Notice: The naming convention of the enum values is lowercase, such as payType:"ecard"/"mobilecard"/"bankcard"
 */
public enum H5PaymentTypeEnum {
    /**
     * H5 payment
     */
    H5("h5"),

    /**
     * Netease pay (注意：enum字段名统一是小写)
     */
    EPAY("epay"),

    /**
     * netease game card
     */
    ECARD("ecard"),

    /**
     * Carrier cards (china mobile/china unicom/china telecom)
     */
    MCARD("mobilecard"),

    /**
     * Bank cards (bank cards)
     */
    BANK_CARD("bankcard"),

    /**
     * Alipay
     */
    ALIPAY("alipay"),

    /**
     * Alipay QR code payment
     */
    ALIPAY_QR("alipayqr"),

    /**
     * Wechat Pay
     */
    WEIXINPAY("weixinpay"),

    /**
     * Weixin QR code payment
     */
    WEIXINPAY_QR("weixinpayqr"),

    /**
     * QQ Wallet payment
     */
    TENPAY("tenpay"),

    /**
     * 云闪付
     */
    YUN_SHAN_FU("yunshanfu"),

    /**
     * 花呗
     */
    HUABEI("huabei"),

    /**
     * 抖音支付
     */
    TIKTOK_CLOUD_PAY("tiktokpay_v2"),

    /**
     * 抖音支付
     */
    DOUYINPAY("douyinpay"),

    /**
     * 抖音支付QR
     */
    DOUYINPAY_QR("douyinpayqr"),

    /**
     * 未知支付类型
     */
    UNKNOWN("");

    private final String type;

    H5PaymentTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Get the payment type string
     * 获取支付类型字符串
     * @return Payment type string
     */
    public String getType() {
        return type;
    }

    /**
     * Get PaymentTypeEnum from a string
     * @param type Payment type string
     * @return Corresponding enum, returns UNKNOWN if not found
     */
    public static H5PaymentTypeEnum fromType(String type) {
        // Null and empty both give UNKNOWN, so the loop never matches UNKNOWN by its empty type.
        if (type == null || type.isEmpty()) {
            return UNKNOWN;
        }

        for (H5PaymentTypeEnum paymentType : values()) {
            // Exact, case-sensitive match: "Alipay" gives UNKNOWN, and only "alipay" gives ALIPAY.
            if (paymentType.type.equals(type)) {
                return paymentType;
            }
        }

        return UNKNOWN;
    }

    /**
     * Check if the payment type is valid
     * @param type Payment type string
     * @return true if valid, false otherwise
     */
    public static boolean isValidType(String type) {
        return fromType(type) != UNKNOWN;
    }

    @Override
    public String toString() {
        return type;
    }
}
