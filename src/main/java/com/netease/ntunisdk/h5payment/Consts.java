/*
 * Holds the string keys the H5 payment code looks up, either as request and response field names
 * or as configuration properties read through SdkMgr.getInst().getPropStr, where Utils and
 * PayHandler compare the values with "1" or read them as numbers.
 */
package com.netease.ntunisdk.h5payment;

public class Consts {
    public static final String SDK_VERSION = "sdk_version";
    public static final String PLATFORM = "platform";

    public static final String SUBCODE = "subcode";
    public static final String STATUS = "status";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String APP_CHANNEL = "app_channel";
    public static final String PAY_CHANNEL = "pay_channel";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String GAMEID = "gameid";

    public static final String EXTRA = "extra";

    public static final String API_GET_PAY_CONFIG = "get_pay_config";

    public static final String H5_CASHIER_PRELOAD_URL = "h5_cashier_preload_url";

    /**
     * Read by Utils.isConfigH5CheckStand, where only the exact value "1" turns it on; unlike the
     * two keys below, that lookup supplies no "1" default.
     */
    public static final String IS_CONFIG_H5_CHECKSTAND = "IS_CONFIG_H5_CHECKSTAND";

    public static final String IS_CONFIG_H5_SIGN_CHECKSTAND = "IS_CONFIG_H5_SIGN_CHECKSTAND";

    public static final String H5_CASHIER_AUTO_SWITCH_EPAY_URL = "H5_CASHIER_AUTO_SWITCH_EPAY_URL";

    // 内部加载超时时间配置key
    public static final String H5_CASHIER_LOAD_TIMEOUT = "H5_CASHIER_LOAD_TIMEOUT";

    // 主动关闭硬件加速配置
    public static final String DISABLE_HARDWARE_ACCELERATION = "DISABLE_HARDWARE_ACCELERATION";
}
