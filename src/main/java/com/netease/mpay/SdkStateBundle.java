/*
 * Saves the SDK's static server settings held in ServerConfig and ServerAddress into an Activity's
 * instance-state Bundle and restores them after the Activity is recreated. saveState writes a
 * marker flag, two booleans, the server mode, four address prefixes and a locale type, using -1
 * when no locale config exists. isStateSaved checks the marker, and restoreState reads the same
 * keys back and reapplies the locale to the given Activity. Save and restore share the key
 * constants, so both sides must change together.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;

public abstract class SdkStateBundle {

    private static final String STATE_AVAIABLE = "consts0";
    private static final String STATE_CONST_INTL_CFG_FLAG_A = "consts1";
    private static final String STATE_CONST_INTL_CFG_FLAG_F = "consts2";
    private static final String STATE_CONST_INTL_CFG_STR_MODE = "const4";
    private static final String STATE_CONST_INTL_CFG_STR_PROD = "const6";
    private static final String STATE_CONST_INTL_CFG_STR_VERIFY = "const7";
    private static final String STATE_CONST_INTL_CFG_STR_IPV6_API_PROD = "const8";
    private static final String STATE_CONST_INTL_CFG_STR_IPV6_VERIFY = "const9";
    private static final String STATE_CONST_INTL_CFG_STR_LOCALE = "consts10";

    public static boolean restoreState(Activity ctx,Bundle savedInstanceState)
    {
        // With no bundle nothing is restored, the statics keep their current values and the caller
        // gets false.
        if (null == savedInstanceState) {
            return false;
        }
        // Missing boolean keys default to false.
        ServerConfig.sFlagCheckA = savedInstanceState.getBoolean(STATE_CONST_INTL_CFG_FLAG_A,false);
        ServerConfig.sSandbox = savedInstanceState.getBoolean(STATE_CONST_INTL_CFG_FLAG_F,false);
        // 注意，先恢复地区设置再恢复运行模式
        ServerConfig.setServerMode(savedInstanceState.getInt(STATE_CONST_INTL_CFG_STR_MODE,0) );
        // Bundle.getString yields null for absent keys, so each prefix is overwritten with null
        // when the saved bundle lacks it.
        ServerAddress.PRODUCTION_API_PREFIX = (savedInstanceState.getString(STATE_CONST_INTL_CFG_STR_PROD));
        ServerAddress.queuePrefix = (savedInstanceState.getString(STATE_CONST_INTL_CFG_STR_VERIFY));
        ServerAddress.ipv6ApiPrefix = (savedInstanceState.getString(STATE_CONST_INTL_CFG_STR_IPV6_API_PROD));
        ServerAddress.ipv6QueuePrefix = (savedInstanceState.getString(STATE_CONST_INTL_CFG_STR_IPV6_VERIFY));
        int localeType = savedInstanceState.getInt(STATE_CONST_INTL_CFG_STR_LOCALE,-1);
        // -1 is the value saveState writes when sConfig was null; in that case sConfig is left
        // unchanged and no locale is applied.
        if (-1 != localeType) {
            ServerConfig.sConfig = LocaleSettings.forType(localeType);
            ServerConfig.sConfig.applyLocale(ctx);
        }
        return true;
    }


    public static void saveState(Bundle outState)
    {
        // Written first so that isStateSaved can tell this bundle holds SDK state; outState must
        // not be null.
        outState.putBoolean(STATE_AVAIABLE, true);
        // 地区配置
        outState.putBoolean(STATE_CONST_INTL_CFG_FLAG_A, ServerConfig.sFlagCheckA);
        outState.putBoolean(STATE_CONST_INTL_CFG_FLAG_F, ServerConfig.sSandbox);
        // 注意，先保存地区设置再保存运行模式
        outState.putInt(STATE_CONST_INTL_CFG_STR_MODE, ServerConfig.getServerMode());
        outState.putString(STATE_CONST_INTL_CFG_STR_PROD, ServerAddress.PRODUCTION_API_PREFIX);
        outState.putString(STATE_CONST_INTL_CFG_STR_VERIFY, ServerAddress.queuePrefix);
        outState.putString(STATE_CONST_INTL_CFG_STR_IPV6_API_PROD, ServerAddress.ipv6ApiPrefix);
        outState.putString(STATE_CONST_INTL_CFG_STR_IPV6_VERIFY, ServerAddress.ipv6QueuePrefix);
        LocaleSettings config = ServerConfig.sConfig;
        // Stores the config's type so restoreState can rebuild it with LocaleSettings.forType, or
        // -1 when no config exists.
        outState.putInt(STATE_CONST_INTL_CFG_STR_LOCALE,config != null? config.getType():-1);
    }

    public static boolean isStateSaved(Bundle bundle)
    {
        // False for a null bundle or one saved without the marker key.
        return null != bundle && bundle.getBoolean(STATE_AVAIABLE,false);
    }

}
