/*
 * Decides which login and payment channels can be offered, mostly by probing the class path for
 * optional SDK classes. isLoginSupported combines per-platform install checks with hasOAuthParam
 * and isPlatformAvailable. hasOAuthParam reads client ids from the static sParams table filled by
 * putParam, or from GameIconLoader for platforms 4 and 5. isPlatformAvailable checks for each
 * platform's SDK. setAvailableOverride and setSupportOverride fill two sparse tables: one bypasses
 * the install checks for platforms 19 and 24, the other bypasses the SDK check. The remaining
 * methods handle screen orientation, dialog and window styling, and unwrapping plugin proxy
 * activities.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.AlipayApi;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.mpay.auth.Credentials;
import com.netease.mpay.login.activity.BattleNetLoginActivity;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.SimOperatorUtils;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.Locale;

public abstract class ChannelSupport {

    /**
     * Client parameters keyed by platform id. putParam creates the table lazily, so getParam
     * treats a null table as "no value".
     */
    private static SparseArray sParams;

    public static int sCurrentPlatform = -1;

    public static String getStringParam(Context context, int param) {
        return (String) getParam(context, param);
    }

    /**
     * A String param counts when it is non-empty and a Credentials param counts when its isValid
     * says so; any other type, including a missing entry (null), is logged and rejected.
     */
    private static boolean hasOAuthParam(Context context, int oAuthPlatform) {
        Object param = getParam(context, oAuthPlatform);
        if (param instanceof String) {
            return !TextUtils.isEmpty((String) param);
        } else if (param instanceof Credentials) {
            return ((Credentials) param).isValid();
        } else {
            Logger2.d("isOAuthSupport false, unknown oauth client param type!");
            return false;
        }
    }

    public static boolean isLoginSupported(Context paramContext, int platform) {
        switch (platform) {
            // Platform 18 needs its login activity initialized plus the SDK check, but no OAuth
            // param.
            case 18:
                return BattleNetLoginActivity.isInitialized() && isPlatformAvailable(paramContext, platform);
            // For 19 an availability override skips only the app-installed check; the OAuth and
            // SDK checks at the end still apply.
            case 19:
                if (!isAvailableOverridden(platform)) {
                    if (!PackageUtils.isYixinInstalled(paramContext)) return false;
                }
                break;
            // For 21, a ready SDK returns the SDK check alone; otherwise control falls through to
            // the shared OAuth and SDK checks.
            case 21:
                if (DouyinSupport.isDouyinSdkReady(paramContext)) {
                    return isPlatformAvailable(paramContext, platform);
                }
                break;
            // 23 needs the app installed before the shared checks run.
            case 23:
                if (!PackageUtils.isMoAppInstalled()) return false;
                break;
            // 24 never looks at OAuth params: an override returns true, otherwise both the app and
            // its link must be available.
            case 24:
                if (isAvailableOverridden(platform)) return true;
                else {
                    return !PackageUtils.isNeteaseGlInstalled(paramContext) || !PackageUtils.isNeteaseGlAppLinkAvailable(paramContext)
                            ? false
                            : true;
                }
            default:
                break;
        }

        // Shared rule for every other platform: a usable client param and an available SDK.
        return hasOAuthParam(paramContext, platform) && isPlatformAvailable(paramContext, platform);
    }

    public static boolean isPlatformAvailable(Context context, int platform) {
        // A support override wins before any class probing.
        if (isSupportOverridden(platform)) return true;

        // each platform is available only when its SDK classes can be found
        try {
            switch (platform) {
                case 3:
                    return ThirdPartySdks.hasWeiboSdk(context);

                case 4:
                    return ThirdPartySdks.hasFacebookSdk(context);

                case 5:
                    return ThirdPartySdks.hasGoogleSdk(context);

                case 7:
                    return isClassPresent("com.netease.nis.quicklogin.QuickLogin");

                case 9:
                    return ThirdPartySdks.hasWeixinSdk(context);

                case 10:
                    return ThirdPartySdks.hasTencentSdk(context);

                case 18:
                    return ThirdPartySdks.hasBlizzardSdk(context);

                case 19:
                    return isClassPresent("im.yixin.sdk.api.YXAPIFactory");

                case 21:
                    // 21 counts as available with either of its two integrations, which
                    // DouyinSupport keeps mutually exclusive.
                    return DouyinSupport.isDouyinSdkReady(context) || DouyinSupport.hasDouyinApi(context);

                case 23:
                    return isClassPresent("com.mostone.open.sdk.MAuthApi");

                case 33:
                    return ThirdPartySdks.hasTapTapSdk();

                // Platforms with no case here are treated as available.
                default:
                    return true;
            }
        } catch (Exception ignore) {
            return false;
        }
    }

    public static boolean hasModulesManager() {
        return isClassPresent("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static boolean hasShareCompat() {
        return isClassPresent("com.netease.ntunisdk.SdkNGShareCompat");
    }

    public static boolean hasSdkNGShare() {
        return isClassPresent("com.netease.ntunisdk.SdkNGShare");
    }

    public static boolean hasAlipaySdk() {
        return isClassPresent("com.alipay.sdk.app.PayTask");
    }

    public static boolean hasEpayApi() {
        return hasEpayHelper();
    }

    public static boolean hasDoulinkSdk() {
        return isClassPresent("com.bytedance.ttgame.tob.doulink.DoulinkSDK");
    }

    public static boolean hasDyPaySdk() { return isClassPresent("com.ss.android.dypay.api.DyPay"); }

    public static boolean hasEpayHelper() {
        return isClassPresent("com.netease.epay.sdk.core.EpayHelper");
    }

    public static boolean hasUnionPayActivity() {
        return isClassPresent("com.netease.nepaggregate.sdk.unionpay.UnionPayActivity");
    }

    public static boolean hasFaceDetectSdk() {
        return isClassPresent("com.netease.glfacedetect.GLFaceDetectSDK")
                && isClassPresent("com.netease.aoe.AIFaceSuite");
    }

    public static boolean hasDemoOrProtocol() {
        return isClassPresent("com.example.mpaytest.DemoInstance")
                || (isClassPresent("com.netease.ntunisdk.base.utils.ResUtils")
                && isClassPresent("com.netease.ntunisdk.external.protocol.ProtocolManager"));
    }

    public static boolean hasNeteaseSdk() {
        return isClassPresent("com.netease.ntunisdk.SdkNetease");
    }

    public static boolean hasAliveDetector() {
        return isClassPresent("com.netease.nis.alivedetected.AliveDetector")
                && isClassPresent("com.bumptech.glide.Glide");
    }

    /**
     * Platforms 4 and 5 read their ids from app config through a new GameIconLoader on each call;
     * every other id comes from sParams. Any Throwable yields null, which hasOAuthParam rejects.
     */
    public static Object getParam(Context context, int param) {
        try {
            switch (param) {
                case 4:
                    GameIconLoader loader = new GameIconLoader(context);
                    return loader.getValue(GameIconLoader.ConfigKey.FACEBOOK_APP_ID);

                case 5:
                    GameIconLoader gLoader = new GameIconLoader(context);
                    return gLoader.getValue(GameIconLoader.ConfigKey.GOOGLE_SERVICE_CLIENT_ID);

                default:
                    return sParams != null ? sParams.get(param) : null;
            }
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Platforms whose install check is forced to pass; only true entries are stored.
     */
    private static SparseBooleanArray sForcedAvailable;

    /**
     * Passing false deletes the entry instead of storing false, so the table holds only overrides
     * that are on. Creation and updates run under the class lock shared with putParam and
     * setSupportOverride.
     */
    public static synchronized void setAvailableOverride(int platform, boolean available) {
        if (available) {
            if (sForcedAvailable == null) {
                sForcedAvailable = new SparseBooleanArray();
            }
            sForcedAvailable.put(platform, true);
        } else if (sForcedAvailable != null) {
            sForcedAvailable.delete(platform);
        }
    }

    public static synchronized void putParam(int param, Object value) {
        if (sParams == null) {
            sParams = new SparseArray<>();
        }
        sParams.put(param, value);
    }

    private static boolean isAvailableOverridden(int platform) {
        // SparseBooleanArray.get returns false for absent keys, so a missing table and a missing
        // key both mean no override.
        return sForcedAvailable != null && sForcedAvailable.get(platform);
    }

    /**
     * When true, isLegacyViewMode is always false, so applyWindowStyle uses the immersive layout
     * even in landscape.
     */
    public static boolean sDebugMode;

    private static boolean isLegacyViewMode(Context context) {
        return !sDebugMode && ViewUtils.isLandscape(context);
    }

    private static boolean isSupportOverridden(int platform) {
        return sForcedSupport != null && sForcedSupport.get(platform);
    }

    public static boolean hasWxPayEntry(Context context) {
        try {
            // The host app must declare its payment entry class under its own package name before
            // the platform 9 SDK check is made.
            Class.forName(context.getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (Exception ignore) {
            return false;
        }
        return isPlatformAvailable(context, 9);
    }

    public static boolean hasAntiAddiction() {
        return isClassPresent("com.netease.ntunisdk.aas.AntiAddiction");
    }

    /**
     * An Exception (such as a missing class) is logged briefly and any other Throwable, such as a
     * linkage error, is logged in full; both yield false.
     */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            Logger2.d(className + " NOT FOUND!");
            return false;
        } catch (Throwable e) {
            Logger2.logException(e);
            return false;
        }
    }

    /**
     * Platforms whose SDK check is forced to pass; it follows the same on-only rule as
     * sForcedAvailable.
     */
    private static SparseBooleanArray sForcedSupport;

    public static synchronized void setSupportOverride(int platform, boolean support) {
        if (support) {
            if (sForcedSupport == null) {
                sForcedSupport = new SparseBooleanArray();
            }
            sForcedSupport.put(platform, true);
        } else if (sForcedSupport != null) {
            sForcedSupport.delete(platform);
        }
    }

    public static void applyOrientation(Activity activity, MpayConfig config) {
        int orientation = toScreenOrientation(config);
        setOrientationSafely(activity, orientation);
    }

    /**
     * The SIM operator check is tried first; otherwise the default locale's country must be "CN",
     * compared case-insensitively.
     */
    public static boolean isChinaRegion(Context context) {
        if (context == null) {
            return false;
        }
        if (SimOperatorUtils.isChinaMobile(context)) {
            return true;
        }
        String country = Locale.getDefault().getCountry();

        return country != null && country.equalsIgnoreCase("CN");
    }

    public static boolean hasDouyinLink() {
        return isClassPresent("com.netease.ntunisdk.SdkDouyinLink");
    }

    public static String getEpaySdkVersion() {
        // The class probe runs first so that the static call is not reached when the library is
        // absent, which would otherwise fail with a linkage error.
        if (isClassPresent("com.netease.epay.sdk.core.EpayHelper")) {
            return EpayHelper.getSdkVerisonName();
        }

        return "";
    }

    /**
     * A plugin proxy is replaced by the activity it wraps; anything else is returned as is.
     */
    public static Activity unwrapActivity(Activity activity) {
        if (activity instanceof PluginActivityProxy) {
            PluginActivityProxy activityProxy = (PluginActivityProxy) activity;
            return activityProxy.getOriginActivity();
        }
        return activity;
    }

    /**
     * A null activity or a missing library returns quietly; any error from the preload is logged,
     * not thrown.
     */
    public static void preloadEpay(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (isClassPresent("com.netease.epay.sdk.core.EpayHelper")) {
            try {
                EpayHelper.h5cPreload(activity);
            } catch (Throwable ignored) {
                Logger2.logException(ignored);
            }
        }
    }

    /**
     * Registration needs a context, a non-empty app id and the library; without any of them it
     * does nothing.
     */
    public static void registerAlipay(Context context, String appId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (isClassPresent("com.alipay.sdk.app.AlipayApi")) {
            try {
                AlipayApi.registerApp(context, appId);
            } catch (Throwable ignored) {
                Logger2.logException(ignored);
            }
        }
    }

    public static boolean hasDouyinMini() {
        return isClassPresent("com.netease.ntunisdk.SdkDouyinMini");
    }

    /**
     * Config values 2, 3 and 4 map to the landscape variants; a null config and every other value,
     * including 1, give portrait.
     */
    public static int toScreenOrientation(MpayConfig config) {
        if (config == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        switch (config.mScreenOrientation) {
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            case 3:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

            case 4:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static void setOrientationSafely(Activity activity, int screenOrientation) {
        try {
            // The orientation is requested only when it differs from the current request; any
            // exception is logged and swallowed, so a refused orientation never aborts the caller.
            if (activity.getRequestedOrientation() != screenOrientation) {
                activity.setRequestedOrientation(screenOrientation);
            }
        } catch (InvalidParameterException e) {
            Logger2.logException(e);
        } catch (IllegalStateException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * With config value 1 the result is true while the screen is in portrait; with any other
     * value, or a null config, it is true while in landscape.
     */
    public static boolean shouldReverseOrientation(Activity activity, MpayConfig config) {
        boolean isLandscape = ViewUtils.isLandscape(activity);

        int screenOrientation = -1;
        if (config != null) {
            screenOrientation = config.mScreenOrientation;
        }

        if (screenOrientation == 1) {
            return !isLandscape;
        } else {
            return isLandscape;
        }
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void applyWindowStyle(Context context, Window window) {
        if (isLegacyViewMode(context)) {
            ViewUtils.setImmersiveMode(window);
        } else {
            ViewUtils.setImmersiveLayout(window);
        }
    }

    public static boolean hasRelatedLogin() {
        return isClassPresent("com.netease.mobile.link.relatelogin.RelatedLoginHandler");
    }

    public static Dialog createDialog(Context context, boolean isTouchOutsideCancelable) {
        Dialog dialog = new ProxyDialog(context,
                PluginFacade.getResourceId(R.style.NeteaseMpay_AlertDialog));
        dialog.setCanceledOnTouchOutside(isTouchOutsideCancelable);
        // The dialog is shown before its window is styled. Failures while centering it or clearing
        // its background are only logged, so the shown dialog is still returned.
        dialog.show();
        PluginFacade.playSound(2);

        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        } catch (Throwable ignored) {
            Logger2.logException(ignored);
        }
        return dialog;
    }

    public static boolean isLoginFlagAllowed(boolean isAllowed, String flag) {
        // The "game_auth" flag always disables login, whatever isAllowed says.
        if ("game_auth".equals(flag)) {
            return false;
        }
        return isAllowed;
    }

    public static void applyLoginTheme(Activity activity) {
        activity.setTheme(PluginFacade.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
    }

    public static Context unwrapContext(Context context) {
        if (context instanceof PluginActivityProxy) {
            PluginActivityProxy proxy = (PluginActivityProxy) context;
            return proxy.getOriginActivity();
        }
        return context;
    }

    /**
     * Only the values 2, 3 and 4 count.
     */
    public static boolean isLoginMethodType(int loginMethodType) {
        return loginMethodType == 2
                || loginMethodType == 3
                || loginMethodType == 4;
    }

    /**
     * SDK probes for single platforms; each one returns false instead of throwing when its SDK is
     * absent.
     */
    public abstract static class ThirdPartySdks {

        public static boolean hasFacebookSdk(Context context) {
            // Needs both the configured app id and the SDK class.
            GameIconLoader loader = new GameIconLoader(context);
            return loader.hasValue(GameIconLoader.ConfigKey.FACEBOOK_APP_ID)
                    && isClassPresent("com.facebook.FacebookSdkVersion");
        }

        public static boolean hasGoogleSdk(Context context) {
            GameIconLoader googleLoader = new GameIconLoader(context);
            // Needs two config values as well as the client class.
            return googleLoader.hasValue(GameIconLoader.ConfigKey.GOOGLE_SERVICE_CLIENT_ID)
                    && googleLoader.hasValue(GameIconLoader.ConfigKey.GOOGLE_GMS_VERSION)
                    && isClassPresent("com.google.android.gms.common.api.GoogleApiClient");
        }

        public static boolean hasTencentSdk(Context context) {
            try {
                // Accepts only one exact SDK version string; a missing class, a missing field or
                // any other version gives false.
                Class<?> cls = Class.forName("com.tencent.connect.common.Constants");
                Field field = cls.getField("SDK_VERSION");
                return "3.5.14.lite".equals(field.get(cls));
            } catch (Exception e) {
                return false;
            }
        }

        public static boolean hasWeiboSdk(Context context) {
            return isClassPresent("com.sina.weibo.sdk.openapi.IWBAPI");
        }

        public static boolean hasBlizzardSdk(Context context) {
            return isClassPresent("com.blizzard.mobile.auth.MobileAuth");
        }

        public static boolean hasTapTapSdk() {
            return isClassPresent("com.taptap.sdk.login.TapTapLogin");
        }

        public static boolean hasWeixinSdk(Context context) {
            try {
                // Requires the app's own callback activity under its package name, then one exact
                // SDK_INT value. A missing class or field, or a null value failing to unbox, is
                // caught as false.
                Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity");
                Class<?> cls = Class.forName("com.tencent.mm.opensdk.constants.Build");
                Field field = cls.getField("SDK_INT");
                Integer sdkInt = (Integer) field.get(cls);
                Logger2.d("weixinSdkInt = " + sdkInt);
                return sdkInt == 638064384;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Two mutually exclusive integrations for platform 21: when the service class is present the
     * open API is never reported, even if its class exists too.
     */
    public abstract static class DouyinSupport {

        public static boolean isDouyinSdkReady(Context context) {
            // The service integration is disabled only when both the OS level and the app's target
            // level are above VANILLA_ICE_CREAM; if either is at or below that level, the
            // integration is kept.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                    PermissionUtils.getTargetSdkVersion(context) > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return false;
            }

            return hasAwemeService();
        }

        /**
         * Returns the first label for the service integration, the second for the open API, and ""
         * for a null context or for neither; isPlatformAvailable accepts either integration for
         * 21.
         */
        public static String getDouyinSource(Context context) {
            if (context == null) {
                return "";
            }

            if (isDouyinSdkReady(context)) {
                return "ttgame";
            }

            if (hasDouyinApi(context)) {
                return "open";
            }

            return "";
        }

        /**
         * The context is not used.
         */
        public static boolean hasDouyinApi(Context context) {
            return isDouyinOpenApi();
        }

        private static boolean isDouyinOpenApi() {
            if (hasAwemeService()) {
                return false;
            }
            return isClassPresent("com.bytedance.sdk.open.douyin.api.DouYinOpenApi");
        }

        private static boolean hasAwemeService() {
            return isClassPresent("com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService");
        }
    }
}
