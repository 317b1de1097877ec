package com.netease.ntunisdk.ngplugin.common;

/**
 * Names the plug-in whose texts and skin a screen uses.
 */
public class PluginHandler {
    private final String pluginKey;

    public PluginHandler(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
