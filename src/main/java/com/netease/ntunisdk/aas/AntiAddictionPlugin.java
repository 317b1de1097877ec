package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

/**
 * Static entry to the plugin manager (skin, texts, sounds) of the anti-addiction module, keyed by
 * the name "AAS".
 */
public abstract class AntiAddictionPlugin {
    static final SkinCheckInfo skinCheckInfo = new SkinCheckInfo(500L, ConstTable.SDK_VERSION, new String[0], true);

    /**
     * Default handler. registerDynamicText replaces it with the one of the dynamic texts.
     */
    private static PluginHandler pluginHandler = new PluginHandler("AAS");

    public static PluginManagerProxy getPluginManager() {
        return PluginManagerProxy.getInstance("AAS");
    }

    public static PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public static void setPluginHandler(PluginHandler handler) {
        pluginHandler = handler;
    }
}
