/*
 * Decides for each order whether payment goes through the index (central) pay path, an H5
 * checkout, or the native flow, and fills the pay request map to match. The platform and config
 * checks read SdkMgr properties, Mpay ext config and LoginManager.sUserQRInfo. Call resetOrderInfo
 * first for an order: it stores the decisions in the shared static sOrderPayInfo. isH5Pay,
 * isH5SignPay, resetNativePay, checkAddH5PayInfo and getClientLogPayType then answer only for the
 * order whose id matches that snapshot, and give false or -1 otherwise. processNeteasePayMethod
 * sets APP_CHANNEL from the same index-pay decision.
 */
package com.netease.ntunisdk.netease;

import static com.netease.ntunisdk.base.UniSdkUtils.d;

import android.text.TextUtils;

import com.netease.mpay.MpayApi;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.util.Map;

import org.json.JSONObject;

public class PayManager {

    /**
     * Holds the decisions for the last order passed to resetOrderInfo and is replaced as a whole
     * for each new order; volatile makes the new reference visible to other threads.
     */
    private static volatile OrderPayInfo sOrderPayInfo;

    private static final String TAG = "UniSDK netease";
    private static final String LOG_PREFIX = "[PayManager] ";

    /**
     * 是否走支付中台（官方）支付。
     *
     * @return true = iOS/鸿蒙平台走支付中台、测试强制走支付中台或第三方登录渠道
     */
    public static boolean isRealIndexPay() {
        // The checks run left to right and stop at the first true, so the iOS check and its debug
        // log run first. Being a third-party login channel is enough on its own.
        return isIosIndexPay() || isHmIndexPay() || isAdForceIndexPay() || NeteaseUtils.is3rdLoginChannel();
    }

    /**
     * @return 【测试】是否强制走支付中台支付
     */
    public static boolean isAdForceIndexPay() {
        String adForceBack = SdkMgr.getInst().getPropStr("TEST_AD_FORCE_INDEX_PAY");
        // The constant is on the left, so a null property or any value other than "1" gives false.
        return "1".equals(adForceBack);
    }

    /**
     * @return 是否为iOS平台
     */
    public static boolean isIosPlatform() {
        return "ios".equalsIgnoreCase(SdkMgr.getInst().getPlatform());
    }

    /**
     * @return 是否为鸿蒙平台
     */
    public static boolean isHmPlatform() {
        return "hm".equalsIgnoreCase(SdkMgr.getInst().getPlatform());
    }

    /**
     * @return 【配置】该配置项是否为"1"，为"1"时不走支付中台支付
     */
    public static boolean isConfigForceDirectPay(String keyName) {
        final String ios = MpayApi.getInst().getMpayExtConfig(keyName);
        return "1".equals(ios);
    }

    /**
     * @return true=ios走支付中台支付
     */
    public static boolean isIosIndexPay() {
        if (NeteaseConsts.DouyinCloudMini.isDouyinCloudMini()) { // 抖音云小游戏不走支付中台
            return false;
        }

        int qrPlatform = LoginManager.sUserQRInfo.qrPlatform;
        boolean isIos = isIosPlatform();
        // On a channel that NeteaseUtils.isNeteaseChannel accepts, a QR login that recorded
        // qrPlatform 1 opts out of index pay. Example: on iOS with qrPlatform 1 this gives false;
        // with qrPlatform 0 and isIosCheckstandOpen not "1" it gives true.
        boolean isAdForce = NeteaseUtils.isNeteaseChannel() && qrPlatform == 1;
        boolean isIosDirectPay = isConfigForceDirectPay("isIosCheckstandOpen");

        boolean isIosIndexPay = isIos && !isAdForce && !isIosDirectPay;
        d(TAG, LOG_PREFIX + "isIosIndexPay: " + isIosIndexPay + "\n" +
                "isIosPlatform=" + isIos + ", isFromAdScanCode=" + isAdForce + ", isConfigForceDirectPay=" + isIosDirectPay
        );

        return isIosIndexPay;
    }

    /**
     * @return true=鸿蒙平台走支付中台支付
     */
    public static boolean isHmIndexPay() {
        int qrPlatform = LoginManager.sUserQRInfo.qrPlatform;
        boolean isAdForce = NeteaseUtils.isNeteaseChannel() && qrPlatform == 1;
        // Uses the same rule as isIosIndexPay with the "hm" platform and the isHmCheckstandOpen
        // key, but without the DouyinCloudMini exclusion and without logging.
        return isHmPlatform() && !isAdForce && !isConfigForceDirectPay("isHmCheckstandOpen");
    }

    /**
     * 订单是否为H5签约支付
     */
    public static boolean isInitH5SignPay(OrderInfo orderInfo) {
        return "H5_CHANNEL_SIGN_PAY".equals(orderInfo.getOrderEtc());
    }

    /**
     * 订单是否为特殊原生支付（免密支付、签约支付、渠道签约支付）
     */
    public static boolean isInitSpecialNativePay(OrderInfo orderInfo) {
        String orderEtc = orderInfo.getOrderEtc();
        // These are exact, case-sensitive matches, and a null orderEtc matches none of them.
        return "anonymous_pay".equals(orderEtc)
                || "SIGN_PAY".equals(orderEtc)
                || "CHANNEL_SIGN_PAY".equals(orderEtc);
    }

    /**
     * 按支付方式设置 APP_CHANNEL
     *
     * @param gpStr 原生的APPChannel字符串
     */
    public static void processNeteasePayMethod(String gpStr) {
        // 1.第三方登录渠道：不修改 APP_CHANNEL
        if (NeteaseUtils.is3rdLoginChannel()) {
            // This returns before isRealIndexPay is checked, so third-party channels keep their
            // APP_CHANNEL even though isRealIndexPay would be true for them.
            return;
        }

        // 2.走支付中台时按平台设置 APP_CHANNEL
        if (isRealIndexPay()) {
            if (isIosPlatform()) {
                SdkMgr.getInst().setPropStr("APP_CHANNEL", "app_store");
            } else if (isHmPlatform()) {
                SdkMgr.getInst().setPropStr("APP_CHANNEL", "harmony");
            } else {
                // Index pay on any other platform, for example when TEST_AD_FORCE_INDEX_PAY is
                // "1", keeps the original gpStr.
                SdkMgr.getInst().setPropStr("APP_CHANNEL", gpStr);
            }
            return;
        }

        // 3.其余走正常支付
        SdkMgr.getInst().setPropStr("APP_CHANNEL", gpStr);

    }

    /**
     * 是否走H5接口
     */
    public static boolean isConfigH5CheckStand() {
        // The environment check comes first, so the isConfigH5Checkstand key is read only when the
        // H5 payment class is present.
        if (!isH5CheckStandClientEnvAvailable()) {
            d(TAG, LOG_PREFIX + "isH5CheckStandClientEnvAvailable: false");
            return false;
        }

        final String value = MpayApi.getInst().getMpayExtConfig("isConfigH5Checkstand");
        return "1".equals(value);
    }

    /**
     * 是否走h5_sign接口
     */
    public static boolean isConfigH5SignCheckStand() {
        if (!isH5CheckStandClientEnvAvailable()) {
            return false;
        }

        // The sign checkout depends only on the client environment and reads no ext config key.
        return true;
    }

    // 基础SDK版本不低于196且已集成 SdkH5Payment 时才可用H5收银台
    private static boolean isH5CheckStandClientEnvAvailable() {
        final int SDK_CODE_NO_LIVE_AGE_AUTH = 196;
        // BASE_VERSION_CODE defaults to 0 when it is absent, so the check fails. Example: 195
        // gives false; 196 with SdkH5Payment loaded gives true.
        int baseVerCode = SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0);

        if (baseVerCode >= SDK_CODE_NO_LIVE_AGE_AUTH) {
            boolean isLoadedBase = NeteaseUtils.isClassInstalled("com.netease.ntunisdk.SdkH5Payment");
            if (!isLoadedBase) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 查看该笔订单是否走h5支付流程
     *
     * @param orderInfo 订单信息
     */
    public static boolean isH5Pay(OrderInfo orderInfo) {
        // Gives false when there is no snapshot yet or the snapshot belongs to a different order
        // id.
        if (!checkCacheConsist(orderInfo)) return false;
        return sOrderPayInfo.isCurrentH5Pay;
    }

    public static boolean isH5SignPay(OrderInfo orderInfo) {
        if (!checkCacheConsist(orderInfo)) return false;
        return sOrderPayInfo.isH5SignPay;
    }

    public static void resetOrderInfo(OrderInfo orderInfo) {
        d(TAG, LOG_PREFIX + "resetOrderInfo");
        // All flags are computed once here, so later config or login changes do not alter the
        // decision for this order.
        sOrderPayInfo = new OrderPayInfo(orderInfo);
        d(TAG, LOG_PREFIX + "resetOrderInfo: " + sOrderPayInfo);
    }

    /**
     * 切换成非H5支付流程
     *
     * @param orderInfo 订单信息
     * @return 是否切换成功
     */
    public static boolean resetNativePay(OrderInfo orderInfo) {
        d(TAG, LOG_PREFIX + "resetNativePay");
        if (!checkCacheConsist(orderInfo)) return false;
        // Only the mutable flag is cleared. A second call for the same order returns false because
        // the flow is already native.
        if (sOrderPayInfo.isCurrentH5Pay) {
            sOrderPayInfo.isCurrentH5Pay = false;
            return true;
        }
        return false;
    }

    private static boolean checkCacheConsist(OrderInfo orderInfo) {
        if (sOrderPayInfo == null) return false;
        // TextUtils.equals treats two null ids as equal, so an order without an id matches a
        // snapshot whose order also lacks one.
        final boolean isOrderValid = TextUtils.equals(sOrderPayInfo.order.getOrderId(), orderInfo.getOrderId());
        if (!isOrderValid) {
            return false;
        }
        return true;
    }

    public static void checkAddH5PayInfo(OrderInfo orderInfo, Map<String, String> payMap) {
        if (!isH5Pay(orderInfo)) return;
        // These entries are added only for H5 orders, and Map.put overwrites any existing values
        // under the same keys; the token is the current SESSION property.
        payMap.put("is_h5_cashier", "true");
        payMap.put("token", SdkMgr.getInst().getPropStr("SESSION"));
        payMap.put("mpay_platform", "a");

        if (isH5SignPay(orderInfo)) {
            payMap.put("is_period_purchase", "true");
        }
    }

    public static void checkAddNativePayInfo(OrderInfo orderInfo, Map<String, String> payMap) {
        // The match here ignores case, so "sign_pay" gets allow_signpay 1 even though
        // isInitSpecialNativePay's exact match would not count it.
        if ("SIGN_PAY".equalsIgnoreCase(orderInfo.getOrderEtc())) {
            d(TAG, LOG_PREFIX + "getJfPaylMap allow_signpay 1");
            payMap.put("allow_signpay", "1");
        } else if ("CHANNEL_SIGN_PAY".equalsIgnoreCase(orderInfo.getOrderEtc())) {
            payMap.put("allow_signpay", "0");
            // 增加渠道签约支付相关字段
            addChannelSignPayInfo2JfPayMap(orderInfo.getExtendJson(), payMap);
        } else {
            d(TAG, LOG_PREFIX + "getJfPaylMap allow_signpay 0");
            payMap.put("allow_signpay", "0");
        }
    }

    public static void addChannelSignPayInfo2JfPayMap(String extendJson, Map<String, String> jfPayMap) {
        // A null extendJson leaves the map unchanged.
        if (extendJson == null) return;
        try {
            // getString throws on a missing key, and the puts run in order, so earlier keys stay
            // in the map. Example: without "period", role_name and host_name are added but period,
            // period_type and execute_time are not. The exception is only logged.
            JSONObject extendObject = new JSONObject(extendJson);
            jfPayMap.put("role_name", extendObject.getString("role_name"));
            jfPayMap.put("host_name", extendObject.getString("host_name"));
            jfPayMap.put("period", extendObject.getString("period"));
            jfPayMap.put("period_type", extendObject.getString("period_type"));
            jfPayMap.put("execute_time", extendObject.getString("execute_time"));
        } catch (Exception e) {
            d(TAG, LOG_PREFIX + "getJfPaylMap Exception:" + e.getMessage() + "\n" +
                    "extendJson:" + extendJson);
        }
    }

    /**
     * 获取支付uid
     */
    public static String getPayUid(OrderInfo orderInfo) {
        String loginUid = SdkMgr.getInst().getPropStr("UIN");
        String payUid = orderInfo.getUid();
        d(TAG, LOG_PREFIX +
                String.format("callPay loginUid = %s, payUid = %s, qrPayWebUid = %s",
                        loginUid, payUid, LoginManager.sUserQRInfo.qrPayWebUid));

        String ret = "";
        // A qrPayWebUid of "0" on a third-party login channel wins and returns "0". Otherwise the
        // order's uid is used if it is non-empty, else the login UIN.
        if ("0".equals(LoginManager.sUserQRInfo.qrPayWebUid) && NeteaseUtils.is3rdLoginChannel()) {
            ret = LoginManager.sUserQRInfo.qrPayWebUid;
        } else if (!TextUtils.isEmpty(payUid)) {
            ret = payUid;
        } else {
            ret = loginUid;
        }

        return ret;
    }

    /**
     * @return -1=非H5支付，0=H5支付，1=H5签约支付
     */
    public static int getClientLogPayType(OrderInfo orderInfo) {
        if (!isH5Pay(orderInfo)) {
            return -1;
        }
        // Sign orders are checked after isH5Pay, so a sign order whose H5 flag was cleared by
        // resetNativePay reports -1.
        return isH5SignPay(orderInfo) ? 1 : 0;
    }

    /**
     * 云游戏环境判断
     */
    public static class CloudGame {
        public static boolean isSpecialEnv() {
            // The cloud flag uses IS_RUNNING_CLOUD with a default of "0", so a missing property
            // counts as not running in the cloud.
            return isDouYinCloud() || isNCGPayCloud();
        }

        public static boolean isDouYinCloud() {
            return "1".equals(SdkMgr.getInst().getPropStr("IS_RUNNING_CLOUD", "0"));
        }

        /**
         * 【配置】是否为NCGPay云游戏环境
         */
        public static boolean isNCGPayCloud() {
            String value = MpayApi.getInst().getMpayExtConfig("isSupportNCGPay");
            return "1".equals(value);
        }

        /**
         * 是否为大神云
         */
        public static boolean isDaShenCloud() {
            // This and isNeteaseCloud both need the isSupportNCGPay config plus the presence of a
            // specific class.
            return isNCGPayCloud() && NeteaseUtils.isClassInstalled("com.netease.ntunisdk.SdkDaShenCloudGame");
        }

        /**
         * 是否为网易云游戏
         */
        public static boolean isNeteaseCloud() {
            return isNCGPayCloud() && NeteaseUtils.isClassInstalled("com.netease.ntunisdk.SdkCloudGameMPayBridgeMixing");
        }
    }


    /**
     * Every field is fixed in the constructor except isCurrentH5Pay, which resetNativePay can
     * clear.
     */
    public static class OrderPayInfo {
        public final OrderInfo order;
        public final boolean isH5SignPay;
        public final boolean isSpecialNativePay;
        public final boolean isQrIndexPay;
        public final boolean isSpecialEnv;
        public boolean isCurrentH5Pay;

        public OrderPayInfo(OrderInfo order) {
            this.order = order;
            this.isH5SignPay = isInitH5SignPay(order);
            this.isSpecialNativePay = isInitSpecialNativePay(order);
            this.isQrIndexPay = isRealIndexPay();
            this.isSpecialEnv = CloudGame.isSpecialEnv();

            // A sign order chooses H5 from the environment alone and ignores the special-native,
            // index-pay and cloud flags. Any other order needs all four conditions. Example: when
            // isQrIndexPay is true, the result is false and isConfigH5Checkstand is never read.
            if (isH5SignPay) {
                this.isCurrentH5Pay = isConfigH5SignCheckStand();
            } else {
                // 特殊原生支付、支付中台支付、云游戏环境都不走H5收银台
                this.isCurrentH5Pay = !isSpecialNativePay && !isQrIndexPay && !isSpecialEnv
                        && isConfigH5CheckStand();
            }
        }

        @Override
        public String toString() {
            // isH5SignPay is not included in this text.
            return "OrderPayInfo{" +
                    "order=" + order + "\n" +
                    ", isCurrentH5Pay=" + isCurrentH5Pay +
                    ", isSpecialNativePay=" + isSpecialNativePay +
                    ", isQrIndexPay=" + isQrIndexPay +
                    ", isSpecialEnv=" + isSpecialEnv +
                    '}';
        }
    }
}
