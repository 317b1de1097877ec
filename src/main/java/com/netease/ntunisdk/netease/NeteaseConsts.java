/*
 * Holds the shared string and int keys: method names, login-type and auth-type codes, SDK property
 * names and instance keys. Two nested classes also hold logic. MpayPlatform maps numeric payment
 * platform codes to the short strings in UniPlatform. DouyinCloudMini reads SdkMgr properties on
 * every call to choose a platform string, so its answer follows whatever value was last set
 * through SdkMgr. Constant values, not field names, are what get compared and sent.
 */
package com.netease.ntunisdk.netease;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * 定义接口(如dispatch,动作,登陆类型等)属性名称
 */
public class NeteaseConsts {

	/**
	 * Method-name strings; their text is the value that gets matched, so the strings must stay
	 * stable even if a field is renamed.
	 */
	public static final class Methods {
		public static final String EPAY_BIND_CARD = "epayBindCard";
		public static final String ROLE_BIND_LOGIN = "roleBindLogin";
		public static final String SHOW_REALNAME_DIALOG = "showRealnameDialog";
		public static final String GET_USER_TICKET = "getUserTicket";
		public static final String LOGIN_BY_UID = "loginByUid";
		public static final String LOAD_MPAY_SESSION = "loadMpaySession";

		public static final String SET_SOUND_VOLUME = "setSoundVolume";
		public static final String EXT_MPAY_API = "extMpayApi";
		public static final String REFILL_REAL_NAME = "refillRealName";
		public static final String INIT_MPAY_DEV = "initMpayDev";
		public static final String EXT_MPAY_CONFIG = "extMpayConfig";
		public static final String SIGN_CHANNEL = "signChannel";
		public static final String GET_SIGN_STATUS = "getSignStatus";
		public static final String GET_ACCOUNT_LIST = "getAccountList";
		public static final String GET_DEVICE_TICKET = "getDeviceTicket";
		public static final String QUICK_AUTHENTICATE_USER = "quickAuthenticateUser";
		public static final String GET_URS_LOGIN_TICKET = "getUrsLoginTicket";
		public static final String GET_URS_TICKET = "getUrsTicket";
		public static final String GET_THIRD_PARTY_CREDENTIALS = "getThirdPartyCredentials";
		public static final String REALNAME_VERIFY = "realnameVerify";
		public static final String REALNAME_AGE_DETECT = "realnameAgeDetect";
		public static final String SKIP_SSO_CHECK = "skipSSOCheck";
		public static final String SILENT_GUEST_LOGIN = "silentGuestLogin";
		public static final String SET_LOADING_UI_VISIBLE = "setLoadingUIVisible";
		public static final String SHOW_UC_DYNAMIC_ENTRY = "showUCDynamicEntry";
		public static final String UPDATE_AGE_TIPS_POSITION = "updateAgeTipsPosition";
		public static final String INIT_BATTLE_NET = "initBattleNet";
		public static final String LOG_ON_PAY_2_DOUYIN = "logOnPay2Douyin";
		public static final String GET_DOUYIN_AUTH_INFO_BY_CODE = "getDouYinAuthInfoByCode";
		public static final String START_GL_FACE_DETECT = "startGLFaceDetect";
        public static final String GET_URS_PID = "getUrsPid";
        public static final String GET_URS_AUTH_INFO = "getUrsAuthInfo";
		public static final String SET_SKIN = "setSkin";
	}

	/**
	 * Codes are not contiguous: 3, 6 and 7 have no constant, and -1 stands for none.
	 */
	public static class MpayPlatform {
		public static final int MPAY_PLATFORM_NONE = -1;
		public static final int MPAY_PLATFORM_AD = 1;
		public static final int MPAY_PLATFORM_IOS = 2;
		public static final int MPAY_PLATFORM_WEB = 4;
		public static final int MPAY_PLATFORM_PC = 5;
		public static final int MPAY_PLATFORM_HM = 8;

		/**
		 * Returns the UniPlatform string for a known code, else the caller's platform unchanged.
		 * mpayToUni(5, "x") gives "pc", while mpayToUni(3, "x") and mpayToUni(-1, "x") both give
		 * "x".
		 */
		public static String mpayToUni(int mpayPlatform, String platform) {
			switch (mpayPlatform) {
				case MPAY_PLATFORM_AD:	platform = UniPlatform.AD;	break;
				case MPAY_PLATFORM_IOS:	platform = UniPlatform.IOS;	break;
				case MPAY_PLATFORM_WEB:	platform = UniPlatform.WEB;	break;
				case MPAY_PLATFORM_PC:	platform = UniPlatform.PC;	break;
				case MPAY_PLATFORM_HM:	platform = UniPlatform.HM;	break;
				default: break;
			}
			return platform;
		}
	}

	/**
	 * Lower-case platform strings, returned by mpayToUni and getPlatformByDevice.
	 */
	public static class UniPlatform {
		public static final String AD 				= "ad";
		public static final String IOS 				= "ios";
		public static final String WEB 				= "web";
		public static final String PC 				= "pc";
		public static final String HM 				= "hm";
	}

	/**
	 * 登录类型
	 */
	public static final class LoginTypes {
        /**
         * Values are not contiguous: 8, 11 to 13, 15, 16, 26 to 28 and 32 have no constant here,
         * and KK (29) is listed after TAPTAP (33), so position in this list says nothing about
         * value.
         */
        public static final int NONE = 0;
		public static final int URS = 1;
		public static final int GUEST = 2;
		public static final int WEIBO = 3;
		public static final int FACEBOOK = 4;
		public static final int GOOGLE = 5;
		public static final int EXTERNAL_USER = 6;
		public static final int MOBILE = 7;
		public static final int WEIXIN = 9;
		public static final int QQ = 10;
		public static final int MOBILE2 = 14;
		public static final int QRCODE = 17; //扫码登录
		public static final int BATTLE_NET = 18; //BattleNet登录
		public static final int YIXIN = 19;
		public static final int XIAN_LIAO = 20;
		public static final int DOUYIN = 21;
        public static final int APPLE = 22; // IOS Sign in with apple
		public static final int MO_WANG = 23; // 魔网
		public static final int DA_SHEN = 24; // 大神
		public static final int URS_OAUTH = 25;
		public static final int DOUYIN_CLOUD_GAME = 30;
		public static final int DOUYIN_MINI_GAME = 31;
		public static final int TAPTAP = 33;
		public static final int KK = 29;
	}

	/**
	 * Login source is kept as a string, "4" for QR-code logins and "3" for all others.
	 */
	public static final String LOGIN_SOURCE_NON_QRCODE				= "3";
	public static final String LOGIN_SOURCE_QRCODE 					= "4";

	public static final String LOGIN_CHANNEL_NETEASE = "netease";
	/**
	 * QRCODE and LOGIN_TYPE_QRCODE share the text "qrcode", so a value compared against either
	 * constant matches both.
	 */
	public static final String QRCODE = "qrcode";
	public static final String LOGIN_TYPE_DASHEN = "dashen";
	public static final String LOGIN_TYPE_QRCODE = "qrcode";

	/**
	 * Each key's text repeats its field name, so renaming the field alone leaves the stored key
	 * unchanged.
	 */
	public static final String PERMISSION_MODE = "PERMISSION_MODE";


	/** 判定设备是否为MuMu模拟器 */
	public static final String IS_DEVICE_NETEASE_MUMU = "IS_DEVICE_NETEASE_MUMU";


	/** 设定QQ_APP_ID */
	public static final String QQ_APP_ID = "QQ_APP_ID";
	/**设定微信 APP_KEY*/
	public static final String WECHAT_APP_KEY = "WECHAT_APP_KEY";
	/**设定微博 APP_KEY*/
	public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";
	/**设定微博 REDIRECT_URI*/
	public static final String WEIBO_REDIRECT_URI = "WEIBO_REDIRECT_URI";


	public static final String ALIPAY_APP_ID = "ALIPAY_APP_ID";


	public static final String CURRENT_QUICK_QR_MODE = "CURRENT_QUICK_QR_MODE";
	public static final String DISABLE_QUICK_QR_PAY = "DISABLE_QUICK_QR_PAY";


	public static final String DOUYIN_TEST_APP = "DOUYIN_TEST_APP";

	public static final String DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY";

	public static final String SIGN_PAY = "SIGN_PAY";
	public static final String H5_CHANNEL_SIGN_PAY = "H5_CHANNEL_SIGN_PAY";
	/**
	 * Written by NeteaseBase.gameLoginSuccess with "1" when PayManager reports an H5 checkstand
	 * config, else "0".
	 */
	public static final String IS_CONFIG_H5_CHECKSTAND = "IS_CONFIG_H5_CHECKSTAND";

	public static final String CHANNEL_SIGN_PAY = "CHANNEL_SIGN_PAY";

	public static final String LOGIN_MODE = "LOGIN_MODE";

	public static final String FEATURE_USE_CUSTOM_PROTOCOL = "FEATURE_USE_CUSTOM_PROTOCOL";

	/** 是否上报了实名信息到AAS */
	public static final String MODE_HAS_REALNAME_NOTIFY_TO_AAS = "MODE_HAS_REALNAME_NOTIFY_TO_AAS";

	public static final String MODE_HAS_REFILL_REALNAME_DIALOG = "MODE_HAS_REFILL_REALNAME_DIALOG";

	public static final String HARMONY = "harmony";
	public static final String APP_STORE = "app_store";
	public static final String ANONYMOUS_PAY = "anonymous_pay";
	@Deprecated
	public static final String FORCE_MUMU_PLATFORM = "FORCE_MUMU_PLATFORM";

	public static final String UC_QRCODE_DELAY_MILLIS = "UC_QRCODE_DELAY_MILLIS";

	public static final String FEATURE_HAS_LEAVE_SDK_CALLBACK = "FEATURE_HAS_LEAVE_SDK_CALLBACK";
	public static final String GM_BRIDGE = "gmbridge";

	public static final String CHANNEL_HOSTS_CONFIG = "CHANNEL_HOSTS_CONFIG";

	/** 设定BattleNet AccountId */
	public static final String BATTLE_NET_ACCOUNT_ID = "BATTLE_NET_ACCOUNT_ID";

	/** 扩展参数设定 */
	public static final String EXT_ACCESS_TOKEN = "EXT_ACCESS_TOKEN";
	public static final String EXT_ACCOUNT_ID = "EXT_ACCOUNT_ID";

	public static final String ENABLE_NEW_HASLOGIN = "ENABLE_NEW_HASLOGIN";

	public static final String SHARE_XIANLIAO_API = "SHARE_XIANLIAO_API";

	public static final String TAPTAP_CLIENT_ID = "TAPTAP_CLIENT_ID";
	public static final String TAPTAP_CLIENT_TOKEN = "TAPTAP_CLIENT_TOKEN";

	/**
	 * Auth types are numbered apart from LoginTypes: KK is 29 as a login type but 43 as an auth
	 * type, and TapTap is 33 against 45.
	 */
	public static final int AUTH_TYPE_URS_OAUTH = 30;
	public static final int AUTH_TYPE_DOUYIN_CLOUD_GAME = 36;
	public static final int AUTH_TYPE_TAPTAP = 45;
	public static final int AUTH_TYPE_KK = 43;
	/**
	 * Lower-case names paired with AUTH_TYPE_KK and AUTH_TYPE_TAPTAP above.
	 */
	public static final String AUTH_TYPE_NAME_KK = "kk";
	public static final String AUTH_TYPE_NAME_TAPTAP = "taptap";

	public static final String YIDUN_ALIVE_DETECT_APPID = "YIDUN_ALIVE_DETECT_APPID";
	public static final String TEST_AD_FORCE_INDEX_PAY = "TEST_AD_FORCE_INDEX_PAY";
	public static final String MODE_HAS_MCOUNT_CLIENT_LOG_INITED = "MODE_HAS_MCOUNT_CLIENT_LOG_INITED";

	public static final String ONE_PASSID = "ONE_PASSID";

	/**
	 * Instance keys in lower-case snake style, unlike the upper-case property keys above.
	 */
	public static class SdkInstKey {
		public static final String UNISDK_QRCODE = "unisdk_qrcode";
		public static final String NETEASE_CLOUDGAME_IAP = "netease_cloudgame_iap";
		public static final String NETEASE_H5_PAYMENT = "netease_h5_payment";
		public static final String PROTOCOL = "protocol";
		public static final String TAPTAP_REVIEW = "taptap_review";
		public static final String DOUYIN_MINIGAME3 = "douyin_minigame3";
		public static final String OPPO_CPC = "oppo_cpc";
		public static final String A29_SDK = "a29_sdk";
		public static final String DOUYINSHARE = "douyinshare";
	}

	/**
	 * The three keys are property names read through SdkMgr, and their values are compared as the
	 * strings "1" or "ios".
	 */
	public static class DouyinCloudMini {
		public static final String IS_RUNNING_CLOUD_MINI = "IS_RUNNING_CLOUD_MINI";
		public static final String RUNNING_CLIENT_PLATFORM = "RUNNING_CLIENT_PLATFORM";
		public static final String ENABLE_DOUYIN_CLOUD_MINI_PLATFORM_BY_DEVICE = "ENABLE_DOUYIN_CLOUD_MINI_PLATFORM_BY_DEVICE";

		/**
		 * Only the exact string "1" counts, so any other value, including an unset property, gives
		 * false.
		 */
		public static boolean isDouyinCloudMini() {
			return "1".equals(SdkMgr.getInst().getPropStr(IS_RUNNING_CLOUD_MINI));
		}
		/**
		 * Both flags must be "1". The cloud-mini flag is checked first, so the device flag has no
		 * effect outside cloud mini.
		 */
		private static boolean isEnablePlatformByDevice() {
			if(!isDouyinCloudMini()) {
				return false;
			}
			return "1".equals(SdkMgr.getInst().getPropStr(ENABLE_DOUYIN_CLOUD_MINI_PLATFORM_BY_DEVICE));
		}
		/**
		 * Returns the empty string when the feature is off, and a platform string otherwise.
		 */
		public static String getPlatformByDevice() {
			if(!isEnablePlatformByDevice()) {
				return "";
			}
			// Gives "ios" only when RUNNING_CLIENT_PLATFORM is exactly "ios". Any other value,
			// such as "web", "IOS" or unset, gives "ad".
			return UniPlatform.IOS.equals(SdkMgr.getInst().getPropStr(DouyinCloudMini.RUNNING_CLIENT_PLATFORM)) ? UniPlatform.IOS : UniPlatform.AD;
		}
	}

}
