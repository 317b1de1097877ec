/*
 * Keeps the most recent UniFix error in a shared static field and can send it as JSON through the
 * "channel_unifix" channel's extendFuncCall. reportError reads lastError, so that field has to be
 * set before the call. A null lastError makes the field access throw, and the catch swallows it,
 * so nothing is sent. The nested enum supplies the payload: the constant's int code goes into
 * "code" and its lowercased name goes into "errMsg".
 */
package com.netease.ntunisdk.unifix.util;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Locale;

import org.json.JSONObject;

public final class UniFixStatusReporter {

	/**
	 * Shared state read by reportError. It is never assigned here, so it stays null until some
	 * caller sets it.
	 */
	public static UniFixErrorCode lastError;

    /**
     * Does nothing when there is no SdkMgr instance or no "channel_unifix" channel. Every failure,
     * including the SdkBase cast, is caught and only printed when Logger2.DEBUG_ENABLED is set.
     */
    private static void reportError() {
        try {
            final SdkBase userSdkWrapper = (SdkBase) SdkMgr.getInst();
            if (userSdkWrapper == null) {
                return;
            }
            // The channel is looked up by the same fixed key that is later written into the
            // payload's "channel" field. A missing key is a quiet no-op rather than an error.
            final SdkBase channelSdk = userSdkWrapper.getSdkInstMap().get("channel_unifix");
            if (channelSdk == null) {
                return;
            }
            // 上报错误
			JSONObject jsObj = new JSONObject();
			jsObj.put("channel", "channel_unifix");
			// The methodId is fixed, whatever error is being reported.
			jsObj.put("methodId", "queryUpdateApkMatch");
			// If lastError is still null, this throws a NullPointerException, which ends up in the
			// catch below.
			jsObj.put("code", UniFixStatusReporter.lastError.code);
			// The enum does not override toString, so this sends the constant name. For example,
			// OLD_VER_CODE_NOT_MATCH is sent as "old_ver_code_not_match". Locale.ROOT keeps the
			// lowercasing the same whatever the device locale is.
			jsObj.put("errMsg", UniFixStatusReporter.lastError.toString().toLowerCase(Locale.ROOT));
			final String jsonStr = jsObj.toString();
			// 使用系统渠道的能力上报
			channelSdk.extendFuncCall(jsonStr);
        } catch (Throwable tr) {
            if (Logger2.DEBUG_ENABLED) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Error reasons, each with an explicit int code. The codes run from 0 to 31 in declaration
     * order. The value sent is the stored code, not the ordinal, so reordering constants does not
     * change what is reported.
     */
    public enum UniFixErrorCode {

        /**
         * Flag值,无错误,默认值.
         */
        NO_ERROR(0),
        /**
         * 00x01。空的有效配置信息* 控制码/配置文件异常
         */
        EMPTY_UPDATE_CONFIG_OR_NULL_CONTEXT(1),
        /**
         * 00x02。单包打开,未放行
         */
        NOT_ALLOW_UNIFIX(2),
        /**
         * 00x03。旧包versionCode不匹配
         */
        OLD_VER_CODE_NOT_MATCH(3),

        /**
         * 00x04。旧包versionName不匹配
         */
        OLD_VER_NAME_NOT_MATCH(4),
        /**
         * 00x05。无效的新版本versionCode
         */
        INVALID_NEW_VER_CODE(5),


        /**
         * 00x06。无效的新版本versionName
         */
        INVALID_NEW_VER_NAME(6),

        /**
         * 00x07。旧包md5值不匹配
         */
        OLD_APK_HASH_NOT_MATCH(7),

        /**
         * 00x08。旧包md5值检测时发生异常
         */
        CHECK_OLD_APK_HASH_EXCEPTION(8),
        /**
         * 00x09。md5校验退让条件不足
         */
        INSUFFICIENT_HASH_COMPARISON_CONDITIONS(9),
        /**
         * 00x0a。包名不匹配,基础包条件
         */
        PACKAGE_NAME_NOT_MATCH(10),

        /**
         * 11 渠道ID不匹配
         */
        CHANNEL_ID_NOT_MATCH(11),

        /**
         * 12项目码不匹配
         */
        PROJECT_NOT_MATCH(12),

        /**
         * 13unifix appkey不匹配
         */
        UNIFIX_APP_KEY_NOT_MATCH(13),

        /**
         * 14 server name
         */
        SERVER_NAME_NOT_MATCH(14),

        /**
         * 15 增量包地址异常/非法
         */
        INVALID_DIFF_ADDRESS(15),

        /**
         * 16 增量包MD5异常/非法
         */
        INVALID_DIFF_MD5(16),

        /**
         * 17 全量包MD5异常/非法
         */
        INVALID_NEW_APK_MD5(17),

        /**
         * 18 增量包size异常/非法
         */
        INVALID_DIFF_SIZE(18),


        /**
         * 19 全量包Size异常/非法
         */
        INVALID_NEW_APK_SIZE(19),

        /**
         * 20 存储空间不足
         */
        STORAGE_NOT_ENOUGH(20),

        /**
         * 21 安装方式异常/非法
         */
        INVALID_OVERLAY_INSTALLATION_CODE(21),
        /**
         * 22 CPS信息不匹配
         */
        CPS_NOT_MATCH(22),


        /**
         * 23 增量算法异常
         */
        INVALID_DIFF_ARITHMETIC(23),


        /**
         * 24 增量包算法不匹配
         */
        DIFF_ARITHMETIC_NOT_MATCH(24),


        /**
         * 25 签名SHA1异常
         */
        INVALID_SIGN_SHA1(25),


        /**
         * 26 签名SHA1不匹配
         */
        SIGN_SHA1_NOT_MATCH(26),


        /**
         * 27 签名MD5异常
         */
        INVALID_SIGN_MD5(27),


        /**
         * 28 签名MD5不匹配
         */
        SIGN_MD5_NOT_MATCH(28),

        /**
         * 29 不支持SDK版本
         */
        NOT_SUPPORT_API(29),

        /**
         * 30 ABI不正确
         */
        INVALID_ABI(30),

        /**
         * 31 该版本不支持热安装
         */
        NOT_SUPPORT_HOT_FIX(31),
        /**
         * This semicolon ends the constant list and is needed because the enum declares a field
         * and a constructor after it.
         */
        ;

        /**
         * Public and final, so callers such as reportError read it directly; the private getter
         * below is not needed for that.
         */
        public final int code;

        UniFixErrorCode(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }
    }
}
