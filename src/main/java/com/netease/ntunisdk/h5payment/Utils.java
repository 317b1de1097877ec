/*
 * Static helpers the H5 payment code uses to read SdkMgr configuration flags, decide whether the
 * gas backend is a test environment, point the epay SDK at its test or production endpoint, and
 * sign gas requests. The flags are read from SdkMgr on each call, while the UniSDK version is
 * fetched once by reflection and cached in a static field. checkEpaySdkUrl calls
 * isAutoSwitchEpayUrl and then isGasEnvTest before it calls switchEpaySdkUrl.
 */
package com.netease.ntunisdk.h5payment;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.lang.reflect.Method;
import java.util.Map;

public class Utils {
    private static final String TAG = "UniSDK NeteaseH5Payment";

    private static final String EPAY_PROD_URL = "https://epay.163.com/sdk_api/v1/";
    private static final String EPAY_TEST_URL = "https://epay-shtestjd.epay.163.com/sdk_api/v1/";

    /**
     * Cached result of getUniSDKVersion; it is null until the first call and never null after it.
     */
    private static String sUniSDKVersion;

    public static String getUniSDKVersion() {
        if (sUniSDKVersion != null) {
            return sUniSDKVersion;
        }
        String version = null;
        try {
            // SdkBase#getUniSDKVersion不是公开方法，所以这里使用反射获取
            GamerInterface inst = SdkMgr.getInst();
            Method method = SdkBase.class.getDeclaredMethod("getUniSDKVersion");
            method.setAccessible(true);
            version = (String) method.invoke(inst);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getUniSDKVersion exception: " + e.getMessage());
        }
        // A failed or null reflective call is stored as an empty string, so later calls return ""
        // without retrying the lookup.
        if (version == null) {
            version = "";
        }
        sUniSDKVersion = version;
        return sUniSDKVersion;
    }

    /**
     * 通过gas3Url判断gas是否为测试环境。
     */
    public static boolean isGasEnvTest() {
        final String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "");
        // gas3Url获取不到时认为是正式环境
        if (TextUtils.isEmpty(gas3Url)) {
            UniSdkUtils.d(TAG, "isGasEnvTest: gas3Url empty, skip check.");
            return false;
        }
        // Case-sensitive substring check, so a URL with "test" anywhere in the host or the path
        // counts as a test environment.
        boolean isGasTest = gas3Url.contains("test");
        UniSdkUtils.d(TAG, "isGasEnvTest: " + isGasTest);
        return isGasTest;
    }

    public static void checkEpaySdkUrl(Context context, boolean isTestEnv) {
        if (context == null) {
            return;
        }
        if (!isAutoSwitchEpayUrl()) {
            UniSdkUtils.d(TAG, "checkEpaySdkUrl: auto switch disabled, skip.");
            return;
        }
        // 仅在gas为测试环境时切换epay地址
        if (isGasEnvTest()) {
            switchEpaySdkUrl(context, isTestEnv);
        }
    }

    public static void switchEpaySdkUrl(Context context, boolean isTestEnv) {
        UniSdkUtils.d(TAG, "switchEpaySdkUrl: isTest=" + isTestEnv);
        String epayUrl = isTestEnv ? EPAY_TEST_URL : EPAY_PROD_URL;
        SdkConfig.setEpaySdkUrl(context, epayUrl);
    }

    public static boolean isConfigH5CheckStand() {
        return "1".equals(SdkMgr.getInst().getPropStr(Consts.IS_CONFIG_H5_CHECKSTAND));
    }

    public static boolean isConfigH5SignCheckStand() {
        // The lookup defaults to "1", so sign-pay checkstand is on unless the property is set to
        // another value, for example "0".
        return "1".equals(SdkMgr.getInst().getPropStr(Consts.IS_CONFIG_H5_SIGN_CHECKSTAND, "1"));
    }

    public static boolean isAutoSwitchEpayUrl() {
        return "1".equals(SdkMgr.getInst().getPropStr(Consts.H5_CASHIER_AUTO_SWITCH_EPAY_URL, "1"));
    }

    public static boolean isHardwareAccelerationEnabled() {
        // 默认true，反转定义
        boolean disableHardwareAcceleration = "1".equals(SdkMgr.getInst().getPropStr(Consts.DISABLE_HARDWARE_ACCELERATION, ""));
        return !disableHardwareAcceleration;
    }

    public static boolean isSupportXGasNonceSign() {
        // True when the base version is exactly 1.8.5 or the interface protection feature is
        // present; otherwise addJFGasSign uses the HMAC header.
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion())
                || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * Writes the signature into the caller's headers map; signing exceptions are passed to the
     * caller.
     */
    public static void addJFGasSign(HTTPQueue.QueueItem item, String body, Map<String, String> headers, String appKey) throws Exception {
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(headers, appKey, item.method, item.url, body, false);
        } else {
            String source = Crypto.getSignSrc(item.method, item.url, body);
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(appKey, source));
        }
    }
}
